/*
 * Opens a URL for the mini-program, either in-app through Navigator or, when external is true,
 * with a system ACTION_VIEW intent, using the current top activity as the context.
 */
package com.sankuai.meituan.pai.mmp.apis.custom

import android.content.Intent
import android.net.Uri
import com.meituan.mmp.lib.api.ApiFunction
import com.meituan.mmp.lib.api.Empty
import com.meituan.mmp.main.IApiCallback
import com.meituan.mmp.main.IApiParam
import com.sankuai.meituan.pai.base.Navigator
import com.sankuai.meituan.pai.permissionhelper.Utils as ActivityUtils

/**
 * 打开WebView
 * 支持在App内部webview和打开外部浏览器
 */
class ApiOpenWebView : ApiFunction<ApiOpenWebView.Param, Empty>() {
    override fun onInvoke(apiName: String, params: Param, callback: IApiCallback) {
        if (API_NAME != apiName) {
            callback.onFail(codeJson(-1, "not supported api:$apiName"))
        }
        val activity = ActivityUtils.getTopActivity()
        // Without a top activity nothing can be started, so the call fails before any URL
        // handling.
        if (activity == null) {
            callback.onFail(codeJson(-1, "activity is null!"))
            return
        }
        if (params.external) {
            val data = Uri.parse(params.url)
            val intent = Intent(Intent.ACTION_VIEW, data)
            intent.data = data
            activity.startActivity(intent)
        } else {
            // A null url is ignored on this branch, yet the call is still reported as a success.
            params.url?.let { Navigator.openUrl(activity, it) }
        }
        callback.onSuccess(codeJson(0, "call success"))
    }

    class Param : IApiParam {
        var url: String? = null //webview地址
        var external: Boolean = false //是否打开外部浏览器，默认为否，打开内部webview
    }

    companion object {
        const val API_NAME = "openWebView"
    }
}
