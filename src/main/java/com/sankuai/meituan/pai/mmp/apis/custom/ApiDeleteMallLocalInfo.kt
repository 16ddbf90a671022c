/*
 * Handles the deleteMallLocalInfo mini-program call. It reads a POI id, floor and path list from
 * Param and passes them to ShoppingMallManager.deleteLocalInfo inside a Runnable given to
 * ThreadManager.execute2. The reply is sent right after that hand-off and carries only code 0,
 * never the deletion's outcome.
 */
package com.sankuai.meituan.pai.mmp.apis.custom

import android.text.TextUtils
import com.meituan.mmp.lib.api.ApiFunction
import com.meituan.mmp.lib.api.Empty
import com.meituan.mmp.main.IApiCallback
import com.meituan.mmp.main.IApiParam
import com.meituan.banma.base.common.ThreadManager
import com.sankuai.meituan.pai.shoppingmall.ShoppingMallManager

class ApiDeleteMallLocalInfo : ApiFunction<ApiDeleteMallLocalInfo.Param, Empty>() {
    class Param  : IApiParam {
        val pathList: List<String>? = null
        val poiIdLong: String = ""
        val floor: String = ""
    }

    override fun onInvoke(apiName: String, param: Param, callback: IApiCallback) {
        if ("deleteMallLocalInfo" != apiName) {
            callback.onFail(ApiFunction.codeJson(-1, "not supported api:$apiName"))
        }
        try {
            val poiId: String = param.poiIdLong
            val floor: String = param.floor
            val pathList: List<String>? = param.pathList
            // An empty poiIdLong skips the deletion, but the success reply below is still sent.
            if (!TextUtils.isEmpty(poiId)) {
                ThreadManager.execute2(Runnable {
                    ShoppingMallManager.getInstance()
                        .deleteLocalInfo(poiId, floor, pathList)
                })
            }
            callback.onSuccess(ApiFunction.codeJson(0, "call success"))
        } catch (e: Exception) {
            // If anything above throws, the trace is printed and neither callback method is
            // called.
            e.printStackTrace()
        }
    }

    companion object {
        //接口名
        const val API_NAME = "deleteMallLocalInfo"
    }
}
