/*
 * Answers the "addField" call by passing taskId and field, either possibly null, to
 * ShoppingMallManager.addField. The returned value is sent back as {"flag": value}.
 */
package com.sankuai.meituan.pai.mmp.apis.custom

import com.meituan.mmp.lib.api.ApiFunction
import com.meituan.mmp.lib.api.Empty
import com.meituan.mmp.main.IApiCallback
import com.meituan.mmp.main.IApiParam
import com.sankuai.meituan.pai.shoppingmall.ShoppingMallManager
import org.json.JSONObject

public class ApiAddField : ApiFunction<ApiAddField.Param, Empty>() {

    override fun onInvoke(apiName: String, param: Param, callback: IApiCallback) {
        // A wrong name sends a failure, but execution continues to the add below.
        if (apiName != API_NAME) {
            callback.onFail(codeJson(-1, "not supported api:$apiName"))
        }
        val flag = ShoppingMallManager.getInstance().addField(param.taskId, param.field)
        val jsonObject = JSONObject()
        jsonObject.put("flag", flag)
        callback.onSuccess(jsonObject)
    }

    /**
     * Both fields stay null when the caller omits them.
     */
    public class Param  : IApiParam {
        var taskId: String? = null
        var field: String? = null
    }

    companion object {
        const val API_NAME = "addField"
    }
}
