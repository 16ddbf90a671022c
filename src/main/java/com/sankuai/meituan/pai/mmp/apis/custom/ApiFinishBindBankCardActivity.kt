/*
 * Closes the bank-card binding screen on request by calling the static
 * BankInfoNewOrReplaceActivity.finishActivity, then reports code 0.
 */
package com.sankuai.meituan.pai.mmp.apis.custom

import com.meituan.mmp.lib.api.ApiFunction
import com.meituan.mmp.lib.api.Empty
import com.meituan.mmp.main.IApiCallback
import com.sankuai.meituan.pai.wallet.BankInfoNewOrReplaceActivity

/**
 * Empty? as the parameter type means the call takes no arguments, and param is never read.
 */
class ApiFinishBindBankCardActivity : ApiFunction<Empty?, Empty>() {

    override fun onInvoke(apiName: String, param: Empty?, callback: IApiCallback) {
        if ("finishBindBankCardActivity" == apiName) {
            BankInfoNewOrReplaceActivity.finishActivity()
            callback.onSuccess(ApiFunction.codeJson(0, "call success"))
        } else {
            callback.onFail(ApiFunction.codeJson(-1, "not supported api:$apiName"))
        }
    }

    companion object {
        //接口名
        const val API_NAME = "finishBindBankCardActivity"
    }
}
