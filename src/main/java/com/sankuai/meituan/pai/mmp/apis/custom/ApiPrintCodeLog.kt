/*
 * Forwards log messages from the mini-program to NovaCodeLog under the MmpLogTag class, prefixing
 * each with "mmp: ", and reports success to the caller.
 */
package com.sankuai.meituan.pai.mmp.apis.custom

import android.text.TextUtils
import com.dianping.codelog.NovaCodeLog
import com.meituan.mmp.lib.MmpLogTag
import com.meituan.mmp.lib.api.ApiFunction
import com.meituan.mmp.lib.api.Empty
import com.meituan.mmp.main.IApiCallback
import com.meituan.mmp.main.IApiParam

/**
 * 通过codelog打印日志
 */
class ApiPrintCodeLog: ApiFunction<ApiPrintCodeLog.Param, Empty>() {
    override fun onInvoke(apiName: String, params: Param, callback: IApiCallback) {
        if (API_NAME != apiName) {
            callback.onFail(codeJson(-1, "not supported api:$apiName"))
        }

        try {
            val logMsg = params.logMsg
            // Only the exact levels "i" and "e" with a non-empty message are logged; any other
            // level, or an empty or null message, is dropped silently.
            if (TextUtils.equals(params.logLevel, "i") && !TextUtils.isEmpty(logMsg)) {
                NovaCodeLog.logInfo(MmpLogTag::class.java, "mmp: $logMsg")
            } else if (TextUtils.equals(params.logLevel, "e") && !TextUtils.isEmpty(logMsg)) {
                NovaCodeLog.logError(MmpLogTag::class.java, "mmp: $logMsg")
            }
        } catch (e: Exception) {
            // Logging errors are printed and swallowed, so they do not turn into a failed call.
            e.printStackTrace()
        }

        callback.onSuccess(codeJson(0, "call success"))
    }

    class Param: IApiParam {
        var logLevel: String? = null //日志等级e或i
        var logMsg: String? = null //日志内容
    }

    companion object {
        const val API_NAME = "printCodeLog"
    }
}
