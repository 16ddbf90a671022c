/*
 * Validates the API name and a non-empty url, then asks CameraExampleLauncher to show an example
 * view. The view goes on the hosting FragmentActivity's support fragment manager, with the given
 * url, title and web-page flag. Success, with a null payload, is reported as soon as the launcher
 * call returns.
 */
package com.sankuai.meituan.pai.mmp.apis.custom

import android.support.v4.app.FragmentActivity
import com.meituan.mmp.lib.api.ApiFunction
import com.meituan.mmp.lib.api.Empty
import com.meituan.mmp.main.ApiParams
import com.meituan.mmp.main.IApiCallback
import com.sankuai.meituan.pai.taskinfo.camera.CameraExampleLauncher

class ShowCameraExampleViewApi constructor() : ApiFunction<ShowCameraExampleViewApi.Param, Empty>() {
    class Param : ApiParams {
        var url: String? = null
        var title: String? = null
        var isWebPage: Boolean = true
    }

    override fun onInvoke(apiName: String, params: Param, callback: IApiCallback) {
        if (API_NAME != apiName) {
            callback.onFail(ApiFunction.codeJson(-1, "not supported api:$apiName"))
            return
        }

        // Rejects a null or empty url before any UI work, which also guarantees the !! below
        // cannot throw.
        if (params.url == null || params.url.isNullOrEmpty()) {
            callback.onFail(ApiFunction.codeJson(-1, "url is null!"))
            return
        }
        try {
            val url = params.url!!
            // A missing title becomes an empty string, and isWebPage is true unless the caller
            // sets it.
            val title = params.title ?: ""
            val isWebPage = params.isWebPage

            // If the activity is not a FragmentActivity, nothing is shown and the call fails.
            if (activity is FragmentActivity) {
                val fragmentActivity = activity as FragmentActivity
                CameraExampleLauncher.showExampleView(fragmentActivity, fragmentActivity.supportFragmentManager, url, title, isWebPage)
                callback.onSuccess(null)
            } else {
                callback.onFail(ApiFunction.codeJson(-1, "activity is not a FragmentActivity"))
            }


        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    companion object {
        const val API_NAME = "showCameraExampleView"
    }
}
