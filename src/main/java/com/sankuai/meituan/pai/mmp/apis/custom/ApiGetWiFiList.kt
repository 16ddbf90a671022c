/*
 * Returns the nearby Wi-Fi list from PaiLocationUtils.getWifiList, given the top activity's
 * application, as a JSONArray under wifiList.
 */
package com.sankuai.meituan.pai.mmp.apis.custom

import com.meituan.mmp.lib.api.ApiFunction
import com.meituan.mmp.lib.api.Empty
import com.meituan.mmp.main.IApiCallback
import com.sankuai.meituan.pai.permissionhelper.Utils as ActivityUtils
import com.sankuai.meituan.pai.location.PaiLocationUtils
import org.json.JSONArray
import org.json.JSONObject

class ApiGetWiFiList : ApiFunction<Empty, Empty>() {

    override fun onInvoke(apiName: String, empty: Empty?, callback: IApiCallback) {
        if (API_NAME != apiName) {
            callback.onFail(ApiFunction.codeJson(-1, "not supported api:$apiName"))
        }
        val result = JSONObject()

        if(ActivityUtils.getTopActivity() != null){
            val activity = ActivityUtils.getTopActivity()
            val application = activity.application
            val alWiFiResultModel = PaiLocationUtils.getWifiList(application)
            result.put("wifiList", JSONArray(alWiFiResultModel))
        }else{
            // put with null removes the key, so with no top activity the success result comes back
            // without wifiList.
            result.put("wifiList", null)
        }

        callback.onSuccess(result)
        return
    }

    companion object {
        const val API_NAME = "getWiFiList"
    }

}
