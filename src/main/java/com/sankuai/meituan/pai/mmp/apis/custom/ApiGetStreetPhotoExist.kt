/*
 * Checks whether photos for a task are stored, by passing the task id and the callback to
 * PhotoExistTask on a Jarvis thread named sweetPic. onInvoke returns as soon as the thread starts,
 * so the callback fires later from that thread.
 */
package com.sankuai.meituan.pai.mmp.apis.custom

import com.meituan.mmp.lib.api.ApiFunction
import com.meituan.mmp.lib.api.Empty
import com.meituan.mmp.main.IApiCallback
import com.meituan.mmp.main.IApiParam
import com.sankuai.android.jarvis.Jarvis

class ApiGetStreetPhotoExist : ApiFunction<ApiGetStreetPhotoExist.Param, Empty>() {
    class Param  : IApiParam {
        var taskId: String? = null
    }

    override fun onInvoke(apiName: String, params: Param, callback: IApiCallback) {
        if (API_NAME != apiName) {
            callback.onFail(ApiFunction.codeJson(-1, "not supported api:$apiName"))
            return
        }
        // Only a null id is rejected here; an empty or non-numeric string is handed to
        // PhotoExistTask unchanged.
        if (params.taskId == null) {
            callback.onFail(codeJson(-1, "参数异常"))
            return
        }
        val task = Jarvis.newThread("sweetPic", PhotoExistTask(params.taskId, callback))
        task.start()
    }

    companion object {
        const val API_NAME = "getStreetPhotoExist"
    }

}
