/*
 * Turns a finished MApi request into one of three outcomes for subclasses: a decoded model, a
 * failure message, or a quiet stop when an interception hook claims the response. onRequestFinish
 * first asks the status code hook, then the header hook, and then decodes DPObject data with the
 * request's decoding factory. Null data goes through onRequestFailed instead. Each path that
 * returns normally calls onNetworkFinish last, so subclasses can keep shared cleanup there.
 */
package com.sankuai.meituan.pai.data

import com.dianping.apache.http.NameValuePair
import com.dianping.archive.DPObject
import com.dianping.dataservice.RequestHandler
import com.dianping.dataservice.mapi.MApiRequest
import com.dianping.dataservice.mapi.MApiResponse
import com.dianping.dataservice.mapi.impl.BasicMApiResponse
import com.dianping.model.SimpleMsg

abstract class BaseNetworkHandler<MODEL> :
        RequestHandler<MApiRequest<MODEL>, MApiResponse> {
    /**
     * The status code is checked before the headers; either hook returning true skips both
     * onNetworkSuccess and onNetworkFailed and only calls onNetworkFinish.
     */
    override fun onRequestFinish(req: MApiRequest<MODEL>, resp: MApiResponse) {
        // 拦截指定的 code
        if (onIntercept(resp.statusCode)) {
            onNetworkFinish()
            return
        }

        // 拦截指定的 header
        if (onIntercept(resp.headers)) {
            onNetworkFinish()
            return
        }

        // A null data is not decoded; it goes to onRequestFailed, which reports the failure and
        // then finishes.
        if (resp.data != null) {
            var result: Any? = resp.data
            if (result is DPObject) {
                // result becomes the failure payload: a message when the decoder is null, or the caught
                // exception when decoding or onNetworkSuccess throws.
                result = try {
                    req.decodingFactory?.run {
                        @Suppress("UNCHECKED_CAST")
                        onNetworkSuccess(req, result.decodeToObject(this) as MODEL)
                        // Errors from onNetworkFinish are caught here so that a throwing finish
                        // callback does not reach the outer catch and report a failure after
                        // success has already been delivered.
                        try {
                            onNetworkFinish()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // run is inline, so this return leaves onRequestFinish itself; without it
                        // the failure report below would also run after a success.
                        return
                    } ?: "request decoder is null,can not decode to module."
                } catch (e: Exception) {
                    e.printStackTrace()
                    e
                }
            } else {
                result = "decode to model require response result is DPObject."
            }
            // For example, a payload that is not a DPObject arrives here as the message string,
            // paired with the response's status code.
            onNetworkFailed(req, BasicMApiResponse.message(resp.statusCode, result))
            onNetworkFinish()
        } else {
            onRequestFailed(req, resp)
        }
    }

    /*
     * 请求失败的回调函数。
     */
    override fun onRequestFailed(req: MApiRequest<MODEL>, resp: MApiResponse) {
        // Falls back to BasicMApiResponse.ERROR_STATUS when the response carries no msg.
        onNetworkFailed(req, resp.msg ?: BasicMApiResponse.ERROR_STATUS)
        onNetworkFinish()
    }

    abstract fun onNetworkSuccess(req: MApiRequest<MODEL>, model: MODEL)

    abstract fun onNetworkFailed(req: MApiRequest<MODEL>, simpleMsg: SimpleMsg)

    abstract fun onNetworkFinish()

    abstract fun onIntercept(list: List<NameValuePair>): Boolean

    abstract fun onIntercept(statusCode: Int): Boolean

}
