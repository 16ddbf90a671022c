/*
 * Answers the hasPermission call with a JSON object whose flag field says whether the requested
 * permission is granted. Only the location type is really checked, through
 * LocationPermissionHelper against the top activity; every other case answers false at once.
 */
package com.sankuai.meituan.pai.mmp.apis.custom

import com.meituan.mmp.lib.api.ApiFunction
import com.meituan.mmp.lib.api.Empty
import com.meituan.mmp.main.IApiCallback
import com.meituan.mmp.main.IApiParam
import com.sankuai.meituan.pai.permissionhelper.Utils as ActivityUtils
import com.sankuai.meituan.pai.permissionhelper.LocationPermissionHelper
import com.sankuai.meituan.pai.permissionhelper.PermissionCallback
import org.json.JSONObject

class ApiHasPermission : ApiFunction<ApiHasPermission.Param, Empty>() {
    companion object {
        const val API_NAME = "hasPermission"
    }
    class Param  : IApiParam {
        var type : String? = null
    }
    override fun onInvoke(apiName: String, params: Param, callback: IApiCallback) {
        if (API_NAME != apiName) {
            callback.onFail(codeJson(-1, "not supported api:$apiName"))
        }
        val json = JSONObject()
        // A null or unknown type falls to the else branch and reports flag false without any
        // check.
        when(params.type){
            "location" -> {
                if (ActivityUtils.getTopActivity() != null){
                    // The answer is sent from onResult, so the callback fires whenever the helper
                    // reports, which need not be before onInvoke returns.
                    LocationPermissionHelper.checkPermission(
                        ActivityUtils.getTopActivity(),
                        "Locate.continuous",
                        "pt-294e22968db9be26",
                        object : PermissionCallback {
                            override fun onResult(isGranted: Boolean, type: Int) {

                                json.put("flag", isGranted)
                                callback.onSuccess(json)
                            }
                        }
                    )
                }else{
                    // With no activity on top, the check cannot run and the location permission is
                    // reported as not granted.
                    json.put("flag", false)
                    callback.onSuccess(json)
                }
            }


            else -> {
                json.put("flag", false)
                callback.onSuccess(json)
            }

        }

    }


}
