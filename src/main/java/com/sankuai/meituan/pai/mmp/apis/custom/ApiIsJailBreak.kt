/*
 * Answers the isJailBreak call with a JSON object whose flag field is the result of
 * MTGuard.isRoot().
 */
package com.sankuai.meituan.pai.mmp.apis.custom

import com.meituan.android.common.mtguard.MTGuard
import com.meituan.mmp.lib.api.ApiFunction
import com.meituan.mmp.lib.api.Empty
import com.meituan.mmp.main.IApiCallback
import org.json.JSONObject

class ApiIsJailBreak : ApiFunction<Empty, Empty>() {

    companion object {
        const val API_NAME = "isJailBreak"
    }

    override fun onInvoke(apiName: String, empty: Empty?, callback: IApiCallback) {
        if (API_NAME != apiName) {
            callback.onFail(codeJson(-1, "not supported api:$apiName"))
        }

        val data = JSONObject()
        data.put("flag", MTGuard.isRoot())
        callback.onSuccess(data)
    }
}
