/*
 * Answers "deleteFields" by passing the caller's poiId, possibly null, to
 * ShoppingMallManager.deleteFields and replying code 0.
 */
package com.sankuai.meituan.pai.mmp.apis.custom

import com.meituan.mmp.lib.api.ApiFunction
import com.meituan.mmp.lib.api.Empty
import com.meituan.mmp.main.IApiCallback
import com.meituan.mmp.main.IApiParam
import com.sankuai.meituan.pai.shoppingmall.ShoppingMallManager

public class ApiDeleteFields : ApiFunction<ApiDeleteFields.Param, Empty>() {
    override fun onInvoke(apiName: String, param: Param, callback: IApiCallback) {
        // A wrong name sends a failure, yet the deletion and the success reply below still run.
        if (apiName != API_NAME) {
            callback.onFail(codeJson(-1, "not supported api:" + apiName))
        }
        ShoppingMallManager.getInstance().deleteFields(param.poiId)
        callback.onSuccess(codeJson(0, "call success"))
    }

    public class Param  : IApiParam {
        var poiId: String? = null
    }

    companion object {
        const val API_NAME = "deleteFields"
    }
}
