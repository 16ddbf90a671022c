/*
 * Handles the showStreetGuide call. If the stored first-visit flag is unset or true, it opens
 * FirstEnterGuideActivity with the load URL for type 601. It then reports success, whether or not
 * the guide was opened.
 */
package com.sankuai.meituan.pai.mmp.apis.custom

import android.content.Context
import android.content.Intent
import com.meituan.mmp.lib.api.ApiFunction
import com.meituan.mmp.lib.api.Empty
import com.meituan.mmp.main.IApiCallback
import com.meituan.mmp.main.IApiParam
import com.sankuai.meituan.pai.findstore.FirstEnterGuideActivity
import com.sankuai.meituan.pai.home.HomeUrlHelper

class ApiShowStreetGuide : ApiFunction<Empty, Empty>() {
    companion object {
        const val apiName = "showStreetGuide"
    }

    class Param  : IApiParam {
        var type: String? = null
    }

    override fun onInvoke(name: String, param: Empty?, cb: IApiCallback) {
        if (apiName != name) {
            cb.onFail(ApiFunction.codeJson(-1, "not supported api:" + name))
        }
        val preferences = getActivity().getSharedPreferences(FirstEnterGuideActivity.PREFS_NAME, Context.MODE_PRIVATE)
        // The default of true means the guide opens when the flag has never been written; this
        // code only reads the flag and never clears it.
        if (preferences.getBoolean("first_sweep_street_new", true)) {
            val intent = Intent(activity, FirstEnterGuideActivity::class.java)
            intent.putExtra("loadUrl", HomeUrlHelper.getLoadUrl(601))
            intent.putExtra("type", 601)
            activity.startActivity(intent)
        }
        cb.onSuccess(ApiFunction.codeJson(0, "call success"))
    }
}
