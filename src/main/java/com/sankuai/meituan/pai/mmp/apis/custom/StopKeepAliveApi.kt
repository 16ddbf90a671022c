/*
 * Ends keep-alive by sending the ACTION_STOP action through the same DaemonMainService.startDaemon
 * entry that starts it, using the application context, and then reports code 0. A null context
 * yields a failure, and no action is sent.
 */
package com.sankuai.meituan.pai.mmp.apis.custom

import com.meituan.mmp.lib.api.ApiFunction
import com.meituan.mmp.lib.api.Empty
import com.meituan.mmp.main.IApiCallback
import com.sankuai.meituan.pai.service.foreground.DaemonMainService

class StopKeepAliveApi constructor() : ApiFunction<Empty, Empty>() {
    override fun onInvoke(apiName: String, empty: Empty?, callback: IApiCallback) {
        if (API_NAME != apiName) {
            callback.onFail(ApiFunction.codeJson(-1, "not supported api:$apiName"))
        }
        if (context == null) {
            callback.onFail(ApiFunction.codeJson(-1, "参数异常"))
        } else {
            DaemonMainService.startDaemon(context?.applicationContext, "ACTION_STOP")
            callback.onSuccess(ApiFunction.codeJson(0, "call success"))
        }

    }

    companion object {
        const val API_NAME = "stopKeepAlive"
    }
}
