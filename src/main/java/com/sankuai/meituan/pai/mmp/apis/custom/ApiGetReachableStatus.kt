/*
 * Reports the current network type under netWorkStatus and always answers through onSuccess. The
 * type is read by NetUtil, using the top activity as context, or the application instance when no
 * activity is on top.
 */
package com.sankuai.meituan.pai.mmp.apis.custom

import com.meituan.banma.base.common.utils.NetUtil as NetworkUtil
import com.meituan.mmp.lib.api.ApiFunction
import com.meituan.mmp.lib.api.Empty
import com.meituan.mmp.main.IApiCallback
import com.sankuai.meituan.pai.base.PaiApplication
import com.sankuai.meituan.pai.permissionhelper.Utils as ActivityUtils
import org.json.JSONObject

class ApiGetReachableStatus : ApiFunction<Empty, Empty>() {

    override fun onInvoke(apiName: String, empty: Empty?, callback: IApiCallback) {
        if (API_NAME != apiName) {
            callback.onFail(ApiFunction.codeJson(-1, "not supported api:$apiName"))
        }

        val networkType = NetworkUtil.getNetworkType(
            ActivityUtils.getTopActivity() ?: PaiApplication.getInstance()
        )
        val result = JSONObject()
        // only types 0..2 are passed through, anything else is reported as 2
        if (networkType >= 0 && networkType <= 2) {
            result.put("netWorkStatus", networkType)
        } else {
            // For example, a type of -1 or 5 is sent as 2, so callers only ever see 0, 1 or 2.
            result.put("netWorkStatus", 2)
        }

        callback.onSuccess(result)
        return
    }

    companion object {
        const val API_NAME = "getReachableStatus"
    }

}
