package com.sankuai.meituan.pai.mmp.apis.custom

import com.meituan.mmp.lib.api.ApiFunction
import com.meituan.mmp.lib.api.Empty
import com.meituan.mmp.main.IApiCallback
import com.sankuai.meituan.pai.login.AccountCancelManager

/** 注册账号注销广播 **/
class ApiSubscribeAccountCancelSuccessBroadcast : ApiFunction<Empty, Empty>() {
    companion object {
        const val apiName = "subscribeAccountCancelSuccessBroadcast"
    }

    override fun onInvoke(name: String, param: Empty?, cb: IApiCallback) {
        if (apiName != name) {
            cb.onFail(ApiFunction.codeJson(-1, "not supported api:" + name))
        }
        // Registers the receiver once per process. Success is reported at once, without waiting for
        // any broadcast.
        AccountCancelManager.registerCancelReceiver(getContext())
        cb.onSuccess(ApiFunction.codeJson(0, "call success"))
    }
}
