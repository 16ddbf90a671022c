/*
 * Answers "checkAppUpdate" by starting AppDownloadUtil.checkUpdate with the page context and true.
 */
package com.sankuai.meituan.pai.mmp.apis.custom

import com.meituan.mmp.lib.api.ApiFunction
import com.meituan.mmp.lib.api.Empty
import com.meituan.mmp.main.IApiCallback
import com.sankuai.meituan.pai.downUtil.AppDownloadUtil

public class ApiCheckAppUpdate : ApiFunction<Empty, Empty>() {
    override fun onInvoke(apiName: String, empty: Empty?, callback: IApiCallback) {
        if (apiName != API_NAME) {
            callback.onFail(codeJson(-1, "not supported api:" + apiName))
        }
        AppDownloadUtil.checkUpdate(getContext(), true)
        // Success is sent straight away, without waiting for the update check's outcome.
        callback.onSuccess(codeJson(0, "call success"))
    }

    companion object {
        const val API_NAME = "checkAppUpdate"
    }
}
