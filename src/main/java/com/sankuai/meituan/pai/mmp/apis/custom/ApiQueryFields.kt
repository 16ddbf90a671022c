/*
 * Looks up the fields stored for a poiId through ShoppingMallManager and returns them under the
 * "fields" key of the success JSON.
 */
package com.sankuai.meituan.pai.mmp.apis.custom

import com.meituan.mmp.lib.api.ApiFunction
import com.meituan.mmp.lib.api.Empty
import com.meituan.mmp.main.IApiCallback
import com.meituan.mmp.main.IApiParam
import com.sankuai.meituan.pai.shoppingmall.ShoppingMallManager
import org.json.JSONObject

class ApiQueryFields : ApiFunction<ApiQueryFields.Param, Empty>() {
    override fun onInvoke(apiName: String, params: Param, callback: IApiCallback) {
        if (API_NAME != apiName) {
            callback.onFail(codeJson(-1, "not supported api:$apiName"))
        }
        // Runs synchronously on the invoking thread; a null poiId is passed straight to the
        // manager.
        val result = ShoppingMallManager.getInstance().queryFields(params.poiId)
        val json = JSONObject()
        json.put("fields", result)
        callback.onSuccess(json)
    }

    class Param : IApiParam {
        var poiId: String? = null
    }

    companion object {
        const val API_NAME = "queryFields"
    }
}
