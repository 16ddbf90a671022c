/*
 * Receives a camera call from the mini-program API layer, checks that it is the supported API and
 * names a method, and forwards it to a Handler held in the companion object. The method string
 * becomes the message's `what` code, and a CallbackHolder carrying the caller's callback and
 * params becomes `obj`, so the handler can reply later. The handler is static state shared by
 * every instance: bindHandler must run before a call arrives, or the call fails with
 * ERR_HANDLER_NULL, and clearHandler detaches it again. Every failure goes back through buildError
 * as a JSON object.
 */
package com.sankuai.meituan.pai.camera.mmp.manager

import android.os.Handler
import android.os.Message
import com.meituan.mmp.lib.api.ApiFunction
import com.meituan.mmp.lib.api.Empty
import com.meituan.mmp.main.IApiCallback
import com.meituan.mmp.main.IApiParam
import org.json.JSONException
import org.json.JSONObject

class MMPCameraApi : ApiFunction<MMPCameraApi.MMPCameraParam, Empty>() {

    /**
     * `method` selects the camera operation, and `param` is passed through untouched for the
     * handler to read.
     */
    class MMPCameraParam  : IApiParam {
        var method: String? = ""
        var param: Map<String, Any>? = null
    }

    override fun onInvoke(apiName: String, param: MMPCameraParam?, iApiCallback: IApiCallback) {
        if (API_NAME != apiName) {
            iApiCallback.onFail(buildError(ERR_INVALID_PARAM, "not supported api:$apiName"))
            return
        }
        // Only a null method is rejected here; a non-null but unknown method is still dispatched,
        // with code -1.
        if (param == null || param.method == null) {
            iApiCallback.onFail(buildError(ERR_INVALID_PARAM, "param is null"))
            return
        }

        try {
            val requestHandler: Handler? = getHandler()
            if (requestHandler == null) {
                iApiCallback.onFail(buildError(ERR_HANDLER_NULL, "handler is null"))
                return
            }
            val message = Message.obtain()
            // For example, "setFacing" gives 1007, while an unrecognised name gives -1, which the
            // handler must treat as unknown.
            message.what = param.method.toErrorCode()
            message.obj = CallbackHolder().apply {
                this.callback = iApiCallback
                this.param = param
            }
            // dispatchMessage runs the handler at once on the calling thread instead of queueing
            // the message, so any exception the handler throws lands in the catch below and is
            // reported as ERR_INVALID_PARAM.
            requestHandler.dispatchMessage(message)
        } catch (e: java.lang.Exception) {
            iApiCallback.onFail(buildError(ERR_INVALID_PARAM, "exception:$e"))
            e.printStackTrace()
        }
    }

    /**
     * Lets the handler answer the original caller and read the request params, since a Message
     * only carries a single `obj`.
     */
    class CallbackHolder {
        var callback: IApiCallback? = null
        var param: MMPCameraParam? = null
    }

    companion object {

        /**
         * A single handler for the whole process, so a second bindHandler replaces the first.
         */
        private var handler: Handler? = null

        internal fun setHandler(handler: Handler?) {
            this.handler = handler
        }

        internal fun getHandler(): Handler? {
            return handler
        }

        const val API_NAME = "mmpCamera"
        const val ERR_HANDLER_NULL = 1001
        const val ERR_INVALID_PARAM = 1002
        const val ERR_RESERVED = 1003

        /**
         * These values travel in Message.what, which is a separate channel from the errCode values
         * above, even though 1001 to 1003 appear in both sets.
         */
        const val CODE_TAKE_PICTURE = 1001
        const val CODE_CHANGE_FLASH = 1002
        const val CODE_SET_CAMERA_LOC = 1003
        const val CODE_IS_FLASH_ON = 1004
        const val CODE_CLOSE_PAGE = 1005
        const val CODE_GET_FACING = 1006
        const val CODE_SET_FACING = 1007
        const val CODE_CAMERA_FOCUS = 1008
        const val CODE_GET_CAMERA_STATUS = 1009
        const val CODE_SET_RESULT = 1010
        const val CODE_OPEN_CAMERA = 1011
        const val CODE_CLOSE_CAMERA = 1012
        const val CODE_OPEN_CAMERA_AUTO = 1013
        const val CODE_START_BURST = 1014
        const val CODE_STOP_BURST = 1015

        fun String?.toErrorCode(): Int {
            return when (this) {
                "takePicture" -> CODE_TAKE_PICTURE
                "changeFlash" -> CODE_CHANGE_FLASH
                "setCameraLoc" -> CODE_SET_CAMERA_LOC
                "isFlashOn" -> CODE_IS_FLASH_ON
                "closePage" -> CODE_CLOSE_PAGE
                "getFacing" -> CODE_GET_FACING
                "setFacing" -> CODE_SET_FACING
                "cameraFocus" -> CODE_CAMERA_FOCUS
                "getCameraStatus" -> CODE_GET_CAMERA_STATUS
                "setResult" -> CODE_SET_RESULT
                "openCamera" -> CODE_OPEN_CAMERA
                "closeCamera" -> CODE_CLOSE_CAMERA
                "openCameraAuto" -> CODE_OPEN_CAMERA_AUTO
                "startBurstTakePicture" -> CODE_START_BURST
                "stopBurstTakePicture" -> CODE_STOP_BURST
                else -> -1
            }
        }

        /**
         * The same code is written under both "errCode" and "poiCode". "errMsg" is left out when
         * it is null. If JSON building throws, an empty object is returned so that onFail still
         * receives something.
         */
        fun buildError(errCode: Int, errMsg: String?): JSONObject {
            return try {
                JSONObject().apply {
                    put("errCode", errCode)
                    put("poiCode", errCode)
                    if (errMsg != null) {
                        put("errMsg", errMsg)
                    }
                }
            } catch (e: JSONException) {
                JSONObject()
            }
        }

        fun bindHandler(handler: Handler) {
            setHandler(handler)
        }

        fun clearHandler() {
            if (getHandler() != null) {
                setHandler(null)
            }
        }

    }

}
