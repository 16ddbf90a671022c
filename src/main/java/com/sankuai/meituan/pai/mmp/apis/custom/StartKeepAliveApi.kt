/*
 * Sets the foreground notification text, then starts the daemon service with the ACTION_START
 * action from the application context and reports code 0 to the callback. A null context yields a
 * failure, and nothing is started.
 */
package com.sankuai.meituan.pai.mmp.apis.custom

import com.meituan.mmp.lib.api.ApiFunction
import com.meituan.mmp.lib.api.Empty
import com.meituan.mmp.main.IApiCallback
import com.sankuai.meituan.pai.service.foreground.DaemonMainService
import com.sankuai.meituan.pai.service.foreground.ForegroundNotifier

class StartKeepAliveApi constructor() : ApiFunction<Empty, Empty>() {
    override fun onInvoke(apiName: String, empty: Empty?, callback: IApiCallback) {
        if (API_NAME != apiName) {
            callback.onFail(ApiFunction.codeJson(-1, "not supported api:$apiName"))
        }
        if (context == null) {
            callback.onFail(ApiFunction.codeJson(-1, "参数异常"))
        } else {
            ForegroundNotifier.setContentText("开启消息通知，以防后台提交任务失败")
            // The application context is passed, so the service start is not tied to the lifetime
            // of the calling activity.
            DaemonMainService.startDaemon(context?.applicationContext, "ACTION_START")
            callback.onSuccess(ApiFunction.codeJson(0, "call success"))
        }


    }

    companion object {
        const val API_NAME = "startKeepAlive"
    }
}
