/*
 * Lets the mini-program ask the app to exit: PaiApplication.onAppExit runs first, and the success
 * callback, which carries no data, is sent after it returns.
 */
package com.sankuai.meituan.pai.mmp.apis.custom

import com.meituan.mmp.lib.api.ApiFunction
import com.meituan.mmp.lib.api.Empty
import com.meituan.mmp.main.IApiCallback
import com.meituan.mmp.main.IApiParam
import com.sankuai.meituan.pai.base.PaiApplication

class ApiExitApp : ApiFunction<ApiExitApp.Param, Empty>() {
    class Param  : IApiParam {}

    override fun onInvoke(apiName: String, param: Param, callback: IApiCallback) {
        if ("exitApp" != apiName) {
            callback.onFail(ApiFunction.codeJson(-1, "not supported api:$apiName"))
        }
        PaiApplication.getInstance().onAppExit()
        callback.onSuccess(null)
    }

    companion object {
        //接口名
        const val API_NAME = "exitApp"
    }
}
