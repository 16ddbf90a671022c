package com.sankuai.meituan.pai.mmp.apis.custom

import android.text.TextUtils
import com.meituan.mmp.lib.api.ApiFunction
import com.meituan.mmp.lib.api.Empty
import com.meituan.mmp.main.IApiCallback
import com.meituan.mmp.main.IApiParam
import com.meituan.android.downloadmanager.util.DownloadUtils
import com.meituan.mars.android.libmain.utils.VerifyUtils
import com.sankuai.meituan.pai.util.PhotoUtils
import org.json.JSONObject
import java.io.File

class ApiGetMMPTempImage : ApiFunction<ApiGetMMPTempImage.Param, Empty>() {
    class Param  : IApiParam {
        var realPath: String? = null//路径
        /**
         * Passed to PhotoUtils.compressImage as maxLength; a null value becomes 0 in onInvoke.
         */
        var pictureSize: Int? = 0//图片尺寸
    }

    override fun onInvoke(apiName: String, params: Param, callback: IApiCallback) {
        if (API_NAME != apiName) {
            callback.onFail(ApiFunction.codeJson(-1, "not supported api:$apiName"))
        }
        if (activity == null) {
            callback.onFail(codeJson(-1, "activity is null!"))
            return
        }
        val result = JSONObject()
        val realPath = params.realPath
        val pictureSize = params.pictureSize ?: 0
        // If toLocalId returns null, org.json's put removes the key, so the success result then
        // has no localId at all.
        result.put("localId", toLocalId(realPath, pictureSize))
        callback.onSuccess(result)
        return
    }

    private fun toLocalId(realPath_: String?, maxLength: Int): String? {
        if (realPath_ == null) {
            return ""
        }
        val baseDir = appConfig.d(activity)
        val realPath = realPath_!!
        val file = File(realPath)
        if (file.parentFile != null) {
            // A separator is appended because the comparison is an exact string match; for
            // example, /a/b/x.jpg yields /a/b/, which must equal appConfig.d(activity) character
            // for character.
            val parentPath = file.parentFile!!.getAbsolutePath() + File.separator
            if (TextUtils.equals(parentPath, baseDir)) {
                return "wdfile://" + file.name
            }
        }
        val extension = DownloadUtils.getFileExtension(realPath)
        val realPathMd5 = VerifyUtils.calculateMd5(File(realPath))
        if (realPathMd5 == null) {
            return null
        }
        // The name comes from the content hash plus the extension; for example, MD5 abc with .jpg
        // gives tmp_abc.jpg, so the same image content always maps to one temp file.
        val tempName = "tmp_" + realPathMd5 + extension
        // baseDir and tempName are joined with no separator, so this names the same file as
        // tempFile below only when appConfig.d(activity) ends with one.
        if (File(baseDir + tempName).exists()) {
            return "wdfile://$tempName"
        } else {
            val tempFile = File(appConfig.d(activity), tempName)
            val copyed = PhotoUtils.compressImage(context, realPath, tempFile.absolutePath, maxLength)
            if (copyed) {
                return "wdfile://$tempName"
            }
        }

        return realPath
    }

    companion object {
        const val API_NAME = "getMMPTempImage"
    }

}
