package com.sankuai.meituan.pai.mmp.apis.custom

import android.text.TextUtils
import com.meituan.mmp.lib.api.ApiFunction
import com.meituan.mmp.lib.api.Empty
import com.meituan.mmp.main.IApiCallback
import com.meituan.mmp.main.IApiParam
import org.json.JSONObject
import timber.log.Timber
import java.io.File

class ApiGetTaskPhotoExist : ApiFunction<ApiGetTaskPhotoExist.Param, Empty>() {
    class Param  : IApiParam {
        val photoName: String = ""
    }

    override fun onInvoke(apiName: String, params: Param, callback: IApiCallback) {
        if (API_NAME != apiName) {
            callback.onFail(ApiFunction.codeJson(-1, "not supported api:$apiName"))
        }
        val result = JSONObject()
        // An empty photoName makes isLocalFileExists return false, so the call then fails with the
        // missing-image message.
        if (isLocalFileExists(params.photoName)) {
            callback.onSuccess(result)
        } else {
            result.put("msg", "图片缺失")
            callback.onFail(result)
        }

        return
    }

    private fun isLocalFileExists(filePath: String?): Boolean {
        var filePath = filePath
        // strip the dplocalresource:// scheme to get the local file path
        if (filePath != null && filePath.contains("dplocalresource://")) {
            val result = filePath.split("dplocalresource://").toTypedArray()
            if (result.size > 0) {
                filePath = result[1]
                Timber.e(filePath)
            }
        }
        // An empty or null path counts as missing without touching the file system.
        return if (TextUtils.isEmpty(filePath)) {
            false
        } else File(filePath).exists()
    }

    companion object {
        const val API_NAME = "getTaskPhotoExist"
    }
}
