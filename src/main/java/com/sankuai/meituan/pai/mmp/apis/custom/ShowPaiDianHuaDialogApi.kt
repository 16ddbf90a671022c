/*
 * Shows a PaiDianHuaDialog on the hosting FragmentActivity, passing title, url and an optional
 * extraInfo map as string arguments. After the dialog is shown, it reports success and, when
 * extraInfo is a map, writes a model-view statistics event on the "pdc" channel. A host that is
 * not a FragmentActivity gets a failure, and nothing is shown or logged.
 */
package com.sankuai.meituan.pai.mmp.apis.custom

import android.os.Bundle
import android.support.v4.app.FragmentActivity
import com.alibaba.fastjson.JSON
import com.meituan.android.common.statistics.Statistics
import com.meituan.mmp.lib.api.ApiFunction
import com.meituan.mmp.lib.api.Empty
import com.meituan.mmp.main.ApiParams
import com.meituan.mmp.main.IApiCallback
import com.sankuai.meituan.pai.mmp.apis.view.PaiDianHuaDialog

class ShowPaiDianHuaDialogApi constructor() : ApiFunction<ShowPaiDianHuaDialogApi.ShowDialogBean, Empty>() {
    override fun onInvoke(apiName: String, bean: ShowDialogBean?, callback: IApiCallback) {
        if (API_NAME != apiName) {
            callback.onFail(ApiFunction.codeJson(-1, "not supported api:$apiName"))
            return
        }
        if (activity is FragmentActivity) {
            val fragmentManager = (activity as FragmentActivity).supportFragmentManager
            val headDialog = PaiDianHuaDialog.newInstance()
            val bundle = Bundle()
            // The flag is stored as the string "false", not as a Boolean.
            bundle.putString("show_title_bar", "false")
            val title = bean?.title ?: ""
            bundle.putString("title", title)
            val url = bean?.url ?: ""
            bundle.putString("url", url)
            // extraInfo is serialized to a JSON string only when it is a Map; any other type is
            // left out of the arguments and also suppresses the statistics event below.
            if (bean?.extraInfo is Map<*, *>) {
                bundle.putString("extraInfo", JSON.toJSONString((bean?.extraInfo as? Map<String, Any?>)))
            }
            headDialog.setArguments(bundle)
            // The callback succeeds once the dialog is shown.
            headDialog.show(fragmentManager, "paidianhuaDialog")
            // Success is sent before the statistics event, so the callback result does not depend
            // on the logging step.
            callback.onSuccess(null)
            val extraInfo = bean?.extraInfo
            if (extraInfo is Map<*, *>) {
                // If the nested "info" entry is missing or not a map, an empty map is logged;
                // pageInfoKey and cid fall back to empty strings. Example: extraInfo
                // {"cid":"c1","info":{"a":1}} logs info {"a":1}, cid "c1" and page key "".
                val info = (extraInfo as? Map<String, Any?> ?: mapOf())["info"] as? Map<String, Any?> ?: mutableMapOf()
                // When no channel is returned, the safe call below skips the event.
                var channel = Statistics.getChannel("pdc")
                channel?.writeModelView((bean?.extraInfo as? Map<String, Any?> ?: mapOf())["pageInfoKey"]?.toString()
                                ?: "",
                        "b_pdc_zhm5jxgy_mv",
                        info,
                        (bean?.extraInfo as? Map<String, Any?> ?: mapOf())["cid"]?.toString() ?: "")
            }

        } else {
            callback.onFail(ApiFunction.codeJson(-1, "activity is not a FragmentActivity"))
        }


    }

    open class ShowDialogBean : ApiParams {
        var extraInfo: Any? = null
        /**
         * title and url default to empty strings, and the ?: fallbacks above give the same values
         * when the bean itself is null.
         */
        var title = ""
        var url = ""
    }

    companion object {
        const val API_NAME = "showPaiDianHuaDialog"
    }
}
