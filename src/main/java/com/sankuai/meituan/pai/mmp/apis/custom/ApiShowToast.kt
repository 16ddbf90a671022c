/*
 * Shows a centered toast with the caller's text over the current top activity, then reports
 * success. No toast is shown when there is no top activity.
 */
package com.sankuai.meituan.pai.mmp.apis.custom

import android.view.Gravity
import android.widget.Toast
import com.meituan.mmp.lib.api.ApiFunction
import com.meituan.mmp.lib.api.Empty
import com.meituan.mmp.main.IApiCallback
import com.meituan.mmp.main.IApiParam
import com.sankuai.meituan.pai.permissionhelper.Utils as ActivityUtils

class ApiShowToast : ApiFunction<ApiShowToast.Param, Empty>() {
    companion object {
        const val apiName = "showToast"
    }

    class Param  : IApiParam {
        var msg: String = ""
        var duration: String = "long"
    }

    override fun onInvoke(name: String, param: Param, cb: IApiCallback) {
        if (apiName != name) {
            cb.onFail(ApiFunction.codeJson(-1, "not supported api:" + name))
        }
        if (ActivityUtils.getTopActivity() != null) {
            val msg = param.msg
            // Only the exact string "short" picks LENGTH_SHORT; the default "long", any other
            // value or a different casing gives LENGTH_LONG.
            val duration = if ("short" == param.duration) Toast.LENGTH_SHORT else Toast.LENGTH_LONG
            val toast = Toast.makeText(ActivityUtils.getTopActivity(), msg, duration)
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
        }
        cb.onSuccess(ApiFunction.codeJson(0, "call success"))
    }
}
