/*
 * Handles the uploadImage bridge call. It checks the API name and the path list, passes a copy of
 * the paths and the current login token to a FileUploader, and then waits for the single finish
 * callback. The call succeeds only when the uploader reports every path uploaded and each path
 * maps to a result whose URL begins with "http". Those URLs are gathered in the caller's path
 * order. Every other upload outcome is reported as code -1, while a null or empty list is reported
 * as 601 and no upload starts.
 */
package com.sankuai.meituan.pai.mmp.apis.custom

import android.text.TextUtils
import com.dianping.codelog.NovaCodeLog
import com.meituan.mmp.lib.api.ApiFunction
import com.meituan.mmp.lib.api.Empty
import com.meituan.mmp.main.IApiCallback
import com.meituan.mmp.main.IApiParam
import com.sankuai.meituan.pai.base.PaiApplication
import com.sankuai.meituan.pai.flutter.FlutterLogTag
import com.sankuai.meituan.pai.login.LoginUtil
import com.sankuai.meituan.pai.model.ImageUploadRes
import com.sankuai.meituan.pai.permissionhelper.Utils as ActivityUtils
import com.sankuai.meituan.pai.util.FileUploader
import org.json.JSONArray
import org.json.JSONObject

/**
 * Bridges the "uploadImage" call to FileUploader and reports the uploaded URLs in the order the
 * paths were given.
 */
class ApiUploadImage : ApiFunction<ApiUploadImage.Param, Empty>() {

    companion object {
        const val apiName = "uploadImage"
    }

    /**
     * Each API instance holds one uploader, which every invocation on that instance reuses.
     */
    private val imageUploader: FileUploader = FileUploader()

    class Param  : IApiParam {
        var filePaths: List<String>? = null
    }

    override fun onInvoke(apiName: String, params: Param, callback: IApiCallback) {
        // Names other than uploadImage are rejected before any logging or upload takes place.
        if (ApiUploadImage.apiName != apiName) {
            callback.onFail(codeJson(-1, "not supported api:$apiName"))
            return
        }
        NovaCodeLog.logInfo(FlutterLogTag::class.java, "fileuploader:start upload img")
        params.filePaths?.let {
            val paramFilePaths = it
            if (paramFilePaths.isNotEmpty()) {
                // A copy of the list goes to the uploader, and the original paramFilePaths stays
                // captured so the finish callback can read results back in input order.
                imageUploader.uploadImages(ArrayList(paramFilePaths),  object : FileUploader.UploadImageListener {
                    // Progress updates are ignored, so the caller hears back only from
                    // onUpLoaderFinish.
                    override fun onProgress(total: Int, uploaded: Int) {

                    }

                    override fun onUpLoaderFinish(photoPathsSize: Int, successUploadSize: Int, pathMap: HashMap<String, ImageUploadRes>) {
                        // Any partial upload fails the whole call without pathMap being read. For
                        // example, 3 paths with 2 successes reports upload_image_failed.
                        if (photoPathsSize == successUploadSize) {
                            val realPathUrlMap = ArrayList<String>()
                            // Walking the input paths rather than pathMap keeps the URLs in
                            // request order. A path that is missing from pathMap, has no data or
                            // has an empty URL is skipped silently, and a non-http URL is logged
                            // and skipped.
                            paramFilePaths.forEach { path ->
                                pathMap[path]?.let { res ->
                                    if (pathMap.containsKey(path) && res.data != null && !TextUtils.isEmpty(res.data.url)) {
                                        if (res.data.url.startsWith("http")) {
                                            realPathUrlMap.add(res.data.url)
                                        } else {
                                            NovaCodeLog.logError(FlutterLogTag::class.java, "fileuploader: upload fail in paths")
                                        }
                                    }
                                }
                            }
                            // Skipped paths show up here as a shorter list. For example, 3 paths
                            // where one URL is empty give 2 URLs, so the call fails with "size
                            // different".
                            if (realPathUrlMap.size == paramFilePaths.size) {
                                var failLoad = false
                                for (url in realPathUrlMap) {
                                    if (!url.startsWith("http")) {
                                        failLoad = true
                                        callback.onFail(codeJson(-1, "upload_image_failed"))
                                        NovaCodeLog.logError(FlutterLogTag::class.java, "fileuploader: upload fail in urllist")
                                        break
                                    }
                                }
                                if(failLoad) {
                                    callback.onFail(codeJson(-1, "upload_image_failed"))
                                    NovaCodeLog.logError(FlutterLogTag::class.java, "fileuploader: upload fail in failLoad")
                                } else {
                                    // The success payload is {"urlList": [...]}, holding one URL
                                    // per input path in input order.
                                    val jo = JSONObject()
                                    jo.put("urlList", JSONArray(realPathUrlMap))
                                    callback.onSuccess(jo)
                                }

                            } else {
                                callback.onFail(codeJson(-1, "upload_image_failed"))
                                NovaCodeLog.logError(FlutterLogTag::class.java, "fileuploader: size different")
                            }
                        } else {
                            callback.onFail(codeJson(-1, "upload_image_failed"))
                            NovaCodeLog.logError(FlutterLogTag::class.java, "fileuploader: total not right")
                        }
                    }

                }, LoginUtil.getInstance(ActivityUtils.getTopActivity()?: PaiApplication.getInstance()).token, 1)
            } else {
                // An empty list gets code 601, the same as a null list below, and no upload is
                // started.
                callback.onFail(codeJson(601, "参数非法"))
            }
        } ?: callback.onFail(codeJson(601, "参数非法"))
    }

}
