/*
 * Returns the cell station list from PaiLocationUtils.getCellList, wrapped in a JSONArray under
 * stationList, using the top activity as context.
 */
package com.sankuai.meituan.pai.mmp.apis.custom

import com.meituan.mmp.lib.api.ApiFunction
import com.meituan.mmp.lib.api.Empty
import com.meituan.mmp.main.IApiCallback
import com.sankuai.meituan.pai.location.PaiLocationUtils
import com.sankuai.meituan.pai.permissionhelper.Utils as ActivityUtils
import org.json.JSONArray
import org.json.JSONObject

class ApiGetStationList : ApiFunction<Empty, Empty>() {
    override fun onInvoke(apiName: String, empty: Empty?, callback: IApiCallback) {
        if (API_NAME != apiName) {
            callback.onFail(ApiFunction.codeJson(-1, "not supported api:$apiName"))
        }
        val result = JSONObject()
        if(ActivityUtils.getTopActivity() != null){
            result.put("stationList", JSONArray(PaiLocationUtils.getCellList(ActivityUtils.getTopActivity())))
        }else{
            // In org.json, put with a null value removes the key, so with no top activity the
            // success result carries no stationList at all rather than a JSON null.
            result.put("stationList", null)
        }

        callback.onSuccess(result)
        return
    }

    companion object {
        const val API_NAME = "getStationList"
    }
}
