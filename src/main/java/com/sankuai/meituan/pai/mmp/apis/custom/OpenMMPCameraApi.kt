package com.sankuai.meituan.pai.mmp.apis.custom

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.meituan.mmp.lib.api.ApiFunction
import com.meituan.mmp.lib.api.Empty
import com.meituan.mmp.main.ApiParams
import com.meituan.mmp.main.IApiCallback
import com.sankuai.meituan.pai.camera.mmp.privacy.PrivacyPointReporter
import java.io.Serializable
import java.util.HashMap
import org.json.JSONObject

class OpenMMPCameraApi : ApiFunction<OpenMMPCameraApi.Param, Empty>() {

    override fun onInvoke(apiName: String, params: Param, callback: IApiCallback) {
        if (API_NAME != apiName) {
            callback.onFail(ApiFunction.codeJson(-1, "not supported api:$apiName"))
        }
        // The privacy point is reported before targetPath is validated, so it is also sent for
        // calls that then fail.
        PrivacyPointReporter.report("YOUR_PRIVACY_TOKEN");

        try {
            var targetPath: String? = params.targetPath
            // An empty or null targetPath reports a failure to the callback and returns.
            if (TextUtils.isEmpty(targetPath)) {
                callback.onFail(ApiFunction.codeJson(-1, "targetPath is empty"))
                return
            } else {
                val intent = Intent()
                intent.action = "android.intent.action.VIEW"
                intent.addCategory("android.intent.category.DEFAULT")
                intent.data = Uri.parse("paidian://mmpcamera")
                intent.putExtra("targetPath", targetPath)
                // setPackage limits resolution to activities in this app, so only this app's
                // handler for the URI can be chosen.
                intent.setPackage(context.packageName)
                // The nullable Int and Float are passed as Serializable, so they keep their boxed
                // types; a null parameter is stored as a null extra.
                intent.putExtra("backgroundColor", params.backgroundColor as Serializable?)
                intent.putExtra("marginTop", params.marginTop as Serializable?)
                startActivityForResult(intent, callback)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    override fun onActivityResult(resultCode: Int, data: Intent?, callback: IApiCallback?) {
        super.onActivityResult(resultCode, data, callback)
        val message: String? = data?.getStringExtra("message")

        val zxRespose = JSONObject()
        // With a null data intent the safe call yields null, and JSONObject.put with null removes
        // the key, so "code" is absent; a returned intent without the extra gives -1.
        zxRespose.put("code", data?.getIntExtra("code", -1))

        // Only resultCode 0 is reported as success; any other value goes to onFail with just the
        // code object and no message.
        if (resultCode == 0) {
            var messageText: String? = ""
            if (message != null && !message.isBlank()) {
                // The message text is a lookup key, and its entry is removed so a later result
                // with the same key finds nothing. Example: with "k1"→"done" stored and message
                // "k1" returned, the response carries "done" and "k1" is gone. A key with no entry
                // yields null, so "message" is left out of the response.
                messageText = pendingMessages[message]
                pendingMessages.remove(message)
            }
            zxRespose.put("message", messageText)
            if (callback != null) {
                callback.onSuccess(zxRespose)
            }
        } else {
            if (callback != null) {
                callback.onFail(zxRespose)
            }
        }

    }

    class Param : ApiParams {
        var targetPath: String? = null
        /**
         * These defaults, 0 and 0.5f, are what the camera screen receives when the caller omits
         * the fields.
         */
        var backgroundColor: Int? = 0
        var marginTop: Float? = 0.5f
    }

    companion object {
        private val pendingMessages: HashMap<String, String> = HashMap<String, String>()

        /**
         * Returns the same map object, not a copy, so entries added through it are the ones
         * onActivityResult looks up and removes.
         */
        val messages: HashMap<String, String>
            get() = pendingMessages

        const val API_NAME = "openMMPCamera"
    }
}
