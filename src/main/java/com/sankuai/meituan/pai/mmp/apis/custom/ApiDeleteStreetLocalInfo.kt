/*
 * Answers deleteStreetLocalInfo by removing the stored photo rows for one task id through PhotoDao
 * on a new Jarvis thread named sweetPic. An empty JSON object is sent from that thread once the
 * delete returns.
 */
package com.sankuai.meituan.pai.mmp.apis.custom

import com.meituan.mmp.lib.api.ApiFunction
import com.meituan.mmp.lib.api.Empty
import com.meituan.mmp.main.IApiCallback
import com.meituan.mmp.main.IApiParam
import com.sankuai.android.jarvis.Jarvis
import com.sankuai.meituan.pai.dao.PhotoDao
import org.json.JSONObject

class ApiDeleteStreetLocalInfo : ApiFunction<ApiDeleteStreetLocalInfo.Param, Empty>() {
    class Param  : IApiParam {
        var taskId: String? = null
    }

    override fun onInvoke(apiName: String, param: Param, callback: IApiCallback) {
        if ("deleteStreetLocalInfo" != apiName) {
            callback.onFail(ApiFunction.codeJson(-1, "not supported api:$apiName"))
            return
        }
        val taskId: String? = param.taskId
        // The let block returns early on null, so taskId is non-null from here on.
        taskId ?: let {
            callback.onFail(ApiFunction.codeJson(-1, "参数异常"))
            return
        }
        Jarvis.newThread("sweetPic") {
            // taskId must be a decimal integer string for toLong; for example, "42" becomes 42L.
            PhotoDao.deleteByTaskId(taskId.toLong())
            val data = JSONObject()
            callback.onSuccess(data)
        }.start()
    }

    companion object {
        //接口名
        const val API_NAME = "deleteStreetLocalInfo"
    }
}
