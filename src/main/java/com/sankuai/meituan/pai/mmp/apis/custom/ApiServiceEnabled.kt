/*
 * Handles serviceEnabled by reporting whether a device service is on, as a boolean "flag" in the
 * success JSON. Only type "location" is checked, through LocationSettingsHelper against the
 * current top activity. Any other or null type returns false.
 */
package com.sankuai.meituan.pai.mmp.apis.custom

import com.meituan.mmp.lib.api.ApiFunction
import com.meituan.mmp.lib.api.Empty
import com.meituan.mmp.main.IApiCallback
import com.meituan.mmp.main.IApiParam
import com.sankuai.meituan.pai.permissionhelper.Utils as ActivityUtils
import com.sankuai.meituan.pai.util.LocationSettingsHelper
import org.json.JSONObject

class ApiServiceEnabled : ApiFunction<ApiServiceEnabled.Param, Empty>() {
    override fun onInvoke(apiName: String, params: Param, callback: IApiCallback) {
        if (API_NAME != apiName) {
            callback.onFail(codeJson(-1, "not supported api:$apiName"))
        }
        val resultJson = JSONObject()
        when (params.type) {
            "location" -> {
                // When there is no top activity, no check is made and false is reported instead.
                if(ActivityUtils.getTopActivity() != null){
                    val flag = LocationSettingsHelper.isLocationEnabled(ActivityUtils.getTopActivity())
                    resultJson.put("flag", flag)
                }else{
                    resultJson.put("flag", false)
                }
            }
            else -> resultJson.put("flag", false)
        }
        callback.onSuccess(resultJson)
    }

    class Param  : IApiParam {
        var type: String? = null
    }

    companion object {
        const val API_NAME = "serviceEnabled"
    }
}
