/*
 * Returns two device identifiers to the mini-program: deviceId from BaseActivity.getDeviceId and
 * unionId from BaseConfigCommon.getUuid. Both are looked up against whatever activity
 * ActivityUtils.getTopActivity reports.
 */
package com.sankuai.meituan.pai.mmp.apis.custom

import android.app.Activity
import android.util.ArrayMap
import com.meituan.mmp.lib.api.ApiFunction
import com.meituan.mmp.lib.api.Empty
import com.meituan.mmp.main.IApiCallback
import com.sankuai.meituan.pai.common.BaseConfigCommon
import com.sankuai.meituan.pai.permissionhelper.Utils as ActivityUtils
import com.sankuai.meituan.pai.base.BaseActivity
import org.json.JSONObject

class ApiGetDeviceID : ApiFunction<Empty?, Empty>() {

    override fun onInvoke(apiName: String, param: Empty?, callback: IApiCallback) {
        if ("getDeviceID" != apiName) {
            callback.onFail(ApiFunction.codeJson(-1, "not supported api:$apiName"))
        }
        val data: MutableMap<String, Any?> = ArrayMap()
        // getTopActivity is queried again for each identifier, so each check stands alone; when it
        // gives null, that identifier is sent as an empty string.
        val deviceId: String = if (ActivityUtils.getTopActivity() != null) {
            val activity: Activity = ActivityUtils.getTopActivity()
            BaseActivity.getDeviceId(activity)
        } else {
            ""
        }
        val unionId: String = if (ActivityUtils.getTopActivity() != null) {
            val baseConfigCommon: BaseConfigCommon = BaseConfigCommon.getInstance(ActivityUtils.getTopActivity())
            baseConfigCommon.getUuid()
        } else {
            ""
        }
        // The reply holds both keys, deviceId and unionId, even when one or both are empty.
        val reobj = JSONObject()
        reobj.put("deviceId", deviceId)
        reobj.put("unionId", unionId)
        callback.onSuccess(reobj)
    }

    companion object {
        //接口名
        const val API_NAME = "getDeviceID"
    }
}
