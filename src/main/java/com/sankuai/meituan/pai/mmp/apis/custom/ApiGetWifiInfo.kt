/*
 * Answers the getWifiInfo call with a JSON object whose wifiInfo field holds what
 * DeviceInfoUtils.getWifiInfo reports, using the top activity as context or, when none is in
 * front, the application object.
 */
package com.sankuai.meituan.pai.mmp.apis.custom

import com.meituan.mmp.lib.api.ApiFunction
import com.meituan.mmp.lib.api.Empty
import com.meituan.mmp.main.IApiCallback
import com.sankuai.meituan.pai.base.PaiApplication
import com.sankuai.meituan.pai.permissionhelper.Utils as ActivityUtils
import com.sankuai.meituan.pai.util.DeviceInfoUtil as DeviceInfoUtils
import org.json.JSONObject

class ApiGetWifiInfo : ApiFunction<Empty, Empty>() {

    companion object {
        const val API_NAME = "getWifiInfo"
    }

    override fun onInvoke(apiName: String, empty: Empty?, callback: IApiCallback) {
        if (API_NAME != apiName) {
            callback.onFail(codeJson(-1, "not supported api:$apiName"))
        }
        val data = JSONObject()
        // The elvis fallback means a context is always passed, so the lookup still runs while no
        // activity is on top.
        val curAct = ActivityUtils.getTopActivity()?:PaiApplication.getInstance()


        data.put("wifiInfo", DeviceInfoUtils.getWifiInfo(curAct))

        callback.onSuccess(data)
    }
}
