/*
 * Submits a street-snap task by loading the task's stored photos, uploading their files and then
 * sending one request with the user task id and a JSON array of photo details. The caller's
 * callback is answered directly only for bad ids or an empty photo list; otherwise it is answered
 * from inside the upload listener and then the network handler. A server code of 0 records the
 * task as submitted and deletes its local photo rows. buildPhotoInfoJson queries the photos again
 * and matches each one to its upload result by local path.
 */
package com.sankuai.meituan.pai.mmp.apis.custom

import android.text.TextUtils
import android.widget.Toast
import com.dianping.dataservice.mapi.MApiRequest
import com.dianping.dataservice.mapi.ModelRequestHandler
import com.dianping.model.SimpleMsg
import com.google.gson.Gson
import com.meituan.mmp.lib.api.ApiFunction
import com.meituan.mmp.lib.api.Empty
import com.meituan.mmp.main.IApiCallback
import com.meituan.mmp.main.IApiParam
import com.sankuai.meituan.pai.apimodel.SubmitstreetaskBin
import com.sankuai.meituan.pai.base.PaiApplication
import com.sankuai.meituan.pai.camera.picedit.model.PhotoInfo
import com.sankuai.meituan.pai.dao.OptionsField
import com.sankuai.meituan.pai.dao.PhotoDao
import com.sankuai.meituan.pai.dao.PhotoTypePriceField
import com.sankuai.meituan.pai.dao.SweetStreet
import com.sankuai.meituan.pai.login.LoginUtil
import com.sankuai.meituan.pai.model.ImageUploadRes
import com.sankuai.meituan.pai.model.PaipaiRes
import com.sankuai.meituan.pai.util.AccountUtils
import com.sankuai.meituan.pai.util.FileUploader
import com.sankuai.meituan.pai.util.MApiUtils
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

class ApiSubmitStreetSnapTask : ApiFunction<ApiSubmitStreetSnapTask.Param, Empty>() {

    companion object {
        const val apiName = "submitStreetSnapTask"
    }

    class Param  : IApiParam {
        var taskid: String? = null
        var usertaskid: String? = null
    }

    override fun onInvoke(name: String, param: Param, cb: IApiCallback) {
        if (apiName != name) {
            cb.onFail(ApiFunction.codeJson(-1, "not supported api:" + name))
        }
        // Both ids must be present and numeric, since they are later parsed with toLong and toInt,
        // which throw NumberFormatException on other text.
        if (param.taskid == null || param.usertaskid == null) {
            cb.onFail(ApiFunction.codeJson(-1, "参数异常"))
            return
        }
        val taskId = param.taskid!!
        val userTaskId = param.usertaskid!!
        var photoList =
            PhotoDao.queryByTaskId(taskId.toLong())
        if (photoList == null || photoList.size == 0) {
            cb.onFail(ApiFunction.codeJson(-1, "图片列表为空"))
            return
        }
        var pathList: MutableList<String> = mutableListOf()
        for (photo in photoList) {
            pathList.add(photo.getPath())
        }
        if (pathList.size == 0) {
            Toast.makeText(getContext(), "请添加上传图片！", Toast.LENGTH_SHORT).show()
            cb.onFail(ApiFunction.codeJson(-1, "图片列表为空"))
            return
        }

        val imageUploader = FileUploader()
        imageUploader.uploadImages(ArrayList(pathList), object : FileUploader.UploadImageListener {
            override fun onProgress(total: Int, uploaded: Int) {}
            override fun onUpLoaderFinish(total: Int, current: Int, map: HashMap<String, ImageUploadRes>) {
                // The request is sent only when current equals total; for example, 3 of 4 uploaded
                // gives the upload failure and nothing is submitted.
                if (current == total) { // 所有图片上传成功
                    val request = SubmitstreetaskBin()
                    request.userTaskId = userTaskId.toInt()
                    request.photoList = buildPhotoInfoJson(taskId.toLong(), map)
                    val mapiService =
                        MApiUtils.getInstance(
                            PaiApplication.getInstance()
                        ).mApiService
                    mapiService.exec(request.getRequest() as MApiRequest<PaipaiRes>, object : ModelRequestHandler<PaipaiRes> {
                        override fun onRequestFinish(req: MApiRequest<PaipaiRes>, res: PaipaiRes?) {
                            // A null response or any non-zero code counts as failure. With a null
                            // response the msg key is left out, because org.json's put removes the
                            // key when given a null value.
                            if (res != null && res.code == 0) {
                                // The task is recorded and its local rows deleted before success
                                // is reported, so a later call for the same task finds no photos
                                // and fails with the empty-list error.
                                AccountUtils.recordSubmittedTask(getContext(), taskId)
                                PhotoDao.deleteByTaskId(taskId.toLong())
                                cb.onSuccess(ApiFunction.codeJson(0, "call success"))
                            } else {
                                val errObj = JSONObject()
                                errObj.put("msg", res?.msg)
                                cb.onFail(errObj)
                            }
                        }
                        override fun onRequestFailed(request: MApiRequest<PaipaiRes>, simpleMsg: SimpleMsg) {
                            val errObj = JSONObject()
                            errObj.put("msg", simpleMsg.getContent())
                            cb.onFail(errObj)
                        }
                    })
                } else { // 部分/全部图片未上传成功
                    cb.onFail(ApiFunction.codeJson(-1, "上传图片失败"))
                }
            }
        }, LoginUtil.getInstance(getContext()).getToken(), 1)
    }

    /**
     * Builds one PhotoInfo per stored photo, in the order PhotoDao returns them, and serializes
     * the array with Gson. A photo with no upload result, or a result without data, keeps an empty
     * photoUrl instead of being skipped.
     */
    private fun buildPhotoInfoJson(
        taskId: Long,
        map: HashMap<String, ImageUploadRes>
    ): String {
        val photoList: List<SweetStreet> = PhotoDao.queryByTaskId(taskId)
        val photoInfoArr = arrayOfNulls<PhotoInfo>(photoList.size)
        for (i in photoList.indices) {
            val photo = photoList[i]
            var photoUrl: String = ""
            val imageUploadRes: ImageUploadRes? =
                map[photo.getPath()]
            if (null != imageUploadRes && null != imageUploadRes.data) {
                photoUrl = imageUploadRes.data.url
            }
            val photoInfo = PhotoInfo()
            photoInfo.photoUrl = photoUrl
            photoInfo.poiName = photo.getPoiName()
            // Coordinates are sent as integers scaled by one million with the fraction cut off;
            // for example, a longitude of 121.4737019 becomes 121473701.
            photoInfo.lng = (photo.getLng() * 1000000).toInt()
            photoInfo.lat = (photo.getLat() * 1000000).toInt()
            photoInfo.shootingTime = photo.getTime()
            photoInfo.notFrontImage = photo.getNotFrontImage()
            photoInfo.bizStatus = selectedOptionCode(photo) // 图片质量码
            // When parseSelectedCodes returns null, Gson leaves photoType out of the JSON, since
            // by default it skips null fields.
            photoInfo.photoType = parseSelectedCodes(photo.getPriceListJson()) // 图片类型列表码
            photoInfo.ext = photo.getOtherInfo() // 上传图扩展字段
            photoInfoArr[i] = photoInfo

            /** START 为带特殊后缀的照片添加上传字段picKey **/
            val path = photo.getPath()
            val token = ".jpg.pai.jpg"
            // picKey is the text after the first separator up to the first occurrence of the
            // suffix; for example, /a/b.jpg.pai.jpg gives a/b.
            if (path.endsWith(token)) {
                val fromIndex: Int = photo.getPath().indexOf(File.separator)
                val toIndex: Int = photo.getPath().indexOf(token)
                val picKey: String = photo.getPath().substring(fromIndex + 1, toIndex)
                if (!TextUtils.isEmpty(picKey)) {
                    photoInfo.picKey = picKey
                }
            }
            /** END **/
        }
        return Gson().toJson(photoInfoArr)
    }

    /**
     * Returns the code of the first option marked as selected in the photo's quality JSON. It
     * returns an empty string when that JSON is empty or no option is selected.
     */
    private fun selectedOptionCode(photo: SweetStreet): String {
        val optionsJson = photo.getBizStatusJson()
        if (!TextUtils.isEmpty(optionsJson)) {
            val optionsFields =
                parseOptions(optionsJson) as List<OptionsField>
            for (field in optionsFields) {
                if (field.isSelect) {
                    return field.code
                }
            }
        }
        return ""
    }

    /**
     * Returns null, not an empty array, when the input is empty or no entry is selected; null
     * entries in the list are skipped.
     */
    private fun parseSelectedCodes(json: String?): Array<String>? {
        if (TextUtils.isEmpty(json)) {
            return null
        }
        val list: MutableList<String> =
            ArrayList()
        val photoTypesField: List<PhotoTypePriceField?>? =
            Gson().fromJson(json, PhotoTypeListToken().type)
        if (photoTypesField != null && photoTypesField.size > 0) {
            for (photoType in photoTypesField) {
                if (photoType != null && photoType.isSelect) {
                    val code = photoType.code
                    list.add(code)
                }
            }
        }
        var codes: Array<String>? = null
        if (list.size != 0) {
            codes = list.toTypedArray()
        }
        return codes
    }

    /**
     * 解析图片质量列表json值为列表对象
     */
    private fun parseOptions(json: String): List<OptionsField>? {
        // Each array element is turned back into a string and parsed by Gson on its own. If the
        // text is not a JSON array, the result stays null; if a later element fails, the list
        // built so far is returned.
        var optionsFields: MutableList<OptionsField>? = null
        try {
            val jsonArray = JSONArray(json)
            optionsFields = ArrayList()
            for (i in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.get(i) as JSONObject
                val optionsField = Gson().fromJson(
                    jsonObject.toString(), OptionsField::class.java
                )
                optionsFields.add(optionsField)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return optionsFields
    }
}
