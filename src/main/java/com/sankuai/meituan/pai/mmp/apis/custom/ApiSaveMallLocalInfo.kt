/*
 * Handles saveMallLocalInfo by passing a mall POI id, floor and info list to
 * ShoppingMallManager.saveLocalInfo, then reporting success with code 0. A null poiIdLong fails
 * with code -1 and returns before anything is saved.
 */
package com.sankuai.meituan.pai.mmp.apis.custom

import com.meituan.mmp.lib.api.ApiFunction
import com.meituan.mmp.lib.api.Empty
import com.meituan.mmp.main.IApiCallback
import com.meituan.mmp.main.IApiParam
import com.sankuai.meituan.pai.shoppingmall.ShoppingMallManager

class ApiSaveMallLocalInfo : ApiFunction<ApiSaveMallLocalInfo.Param, Empty>() {
    override fun onInvoke(apiName: String, params: Param, callback: IApiCallback) {
        if (API_NAME != apiName) {
            callback.onFail(codeJson(-1, "not supported api:$apiName"))
        }
        // Only the POI id is checked, so floor and infoList can reach saveLocalInfo as null.
        if(params.poiIdLong === null){
            callback.onFail(codeJson(-1, "参数异常"))
            return
        }
        val poiIdLong = params.poiIdLong
        val floor = params.floor
        val infoList = params.infoList
        ShoppingMallManager.getInstance().saveLocalInfo(poiIdLong, floor,infoList)
        callback.onSuccess(codeJson(0, "call success"))
    }

    class Param  : IApiParam {
        var poiIdLong: String? = null
        var floor: String? = null
        var infoList: List<Map<String, Any>>? = null
    }

    companion object {
        const val API_NAME = "saveMallLocalInfo"
    }
}
