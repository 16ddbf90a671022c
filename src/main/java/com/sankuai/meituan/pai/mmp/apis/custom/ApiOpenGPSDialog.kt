/*
 * Opens the GPS location-settings dialog over whichever activity is on top and reports success at
 * once, without waiting for the user's choice in that dialog.
 */
package com.sankuai.meituan.pai.mmp.apis.custom

import com.meituan.mmp.lib.api.ApiFunction
import com.meituan.mmp.lib.api.Empty
import com.meituan.mmp.main.IApiCallback
import com.sankuai.meituan.pai.permissionhelper.Utils as ActivityUtils
import com.sankuai.meituan.pai.util.LocationSettingsHelper

class ApiOpenGPSDialog : ApiFunction<Empty, Empty>() {
    override fun onInvoke(apiName: String, empty: Empty?, callback: IApiCallback) {
        if (API_NAME != apiName) {
            callback.onFail(codeJson(-1, "not supported api:$apiName"))
        }

        // The top activity is passed as returned, with no null check here.
        LocationSettingsHelper.showGpsDialog(ActivityUtils.getTopActivity(), true)
        callback.onSuccess(codeJson(0, "call success"))
    }

    companion object {
        const val API_NAME = "openGPSDialog"
    }
}
