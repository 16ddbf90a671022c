/*
 * Bridges a mini-program's mApiRequest call onto the host app's MApi network stack and reports the
 * outcome as JSON through the IApiCallback. onInvoke picks requestGet or requestPost from
 * Param.method. Each of these turns Param.params into query parameters or a flat key/value array,
 * tags the request by host and path, and hands it to executeRequest. executeRequest adds a header
 * and sends the request through the shared mapiService. Its handler turns a DPObject body into a
 * "data" JSON object on success, or builds a "msg"/"code" object on failure, with resolveData
 * choosing the response text.
 */
package com.sankuai.meituan.pai.mmp.apis.custom

import android.net.Uri
import android.text.TextUtils
import android.util.Log
import com.dianping.archive.DPObject
import com.dianping.dataservice.RequestHandler
import com.dianping.dataservice.mapi.BasicMApiRequest
import com.dianping.dataservice.mapi.CacheType
import com.dianping.dataservice.mapi.MApiRequest
import com.dianping.dataservice.mapi.MApiResponse
import com.dianping.dataservice.mapi.MApiService
import com.google.gson.Gson
import com.meituan.mmp.lib.api.ApiFunction
import com.meituan.mmp.lib.api.Empty
import com.meituan.mmp.main.IApiCallback
import com.meituan.mmp.main.IApiParam
import com.sankuai.meituan.pai.base.PaiApplication
import com.sankuai.meituan.pai.util.MApiUtils
import java.net.URI
import org.json.JSONObject

/**
 * mMPAPI_网络请求
 * 对原生项目网络请求的封装，通过MApi方式请求数据
 */
class ApiNetworkRequest : ApiFunction<ApiNetworkRequest.Param, Empty>() {
    /**
     * Looked up once, when the function object is built, from the application context; if the cast
     * yields null, every later request fails in executeRequest instead of being sent.
     */
    var mapiService: MApiService? =
        MApiUtils.getInstance(PaiApplication.getInstance().applicationContext).mApiService as MApiService?
    val gson = Gson()

    /**
     * mApiRequest调用入口
     */
    override fun onInvoke(apiName: String, param: Param, callback: IApiCallback) {
        if (API_NAME != apiName) {
            callback.onFail(codeJson(-1, "not supported api:$apiName"))
        }

        // A null method is an error, and the whole Param is serialized with Gson into the failure
        // message; only the exact, case-sensitive string "POST" takes the POST path, so "post",
        // "GET" or "PUT" all become GET requests.
        if (param.method != null) {
            if ("POST" == param.method) {
                requestPost(param, callback)
            } else {
                requestGet(param, callback)
            }
        } else {
            Log.e(TAG, "onInvoke() called with: apiName = $apiName, param = ${gson.toJson(param)}")
            val result = JSONObject()
            result.put("msg", "mapi request is failed apiName = $apiName, param = ${gson.toJson(param)}")
            callback.onFail(result)
        }
    }

    /**
     * 处理GET请求
     */
    private fun requestGet(param: Param, callback: IApiCallback) {
        // Maps the numeric cacheType onto a CacheType: 1 NORMAL, 2 HOURLY, 3 CRITICAL, 4 DAILY;
        // null, 0, 5 or any other value leaves caching DISABLED.
        var cacheType = CacheType.DISABLED
        val requestCacheType = param.cacheType
        if (requestCacheType != null) {
            cacheType = when (requestCacheType) {
                1 -> CacheType.NORMAL
                2 -> CacheType.HOURLY
                3 -> CacheType.CRITICAL
                4 -> CacheType.DAILY
                else -> CacheType.DISABLED
            }
        }
        val url = param.url
        val mParams = param.params
        val uriBuilder = Uri.parse(url).buildUpon()
        if (mParams != null) {
            // Each entry with a non-null value is appended as a query parameter, so {a:"1",
            // b:null} adds only a=1.
            for (key in mParams.keys) {
                if (mParams[key] == null) {
                    continue
                }
                val value = mParams[key].toString()
                uriBuilder.appendQueryParameter(key, value)
                println("$key $value")
            }
            Log.e("flutter mapi plugin", mParams.toString())
        }

        val request = BasicMApiRequest.mapiGet<DPObject>(uriBuilder.toString(), cacheType) as BasicMApiRequest<*>
        // The tag is built from the raw url, not the one with query parameters: host "h" and path
        // "/x" give "mmp.h/x".
        val uri = URI(url)
        request.tag = "mmp." + uri.host + uri.path
        executeRequest(request, callback)
    }

    /**
     * 处理POST请求
     */
    private fun requestPost(param: Param, callback: IApiCallback) {
        val url = param.url
        val mParams = param.params
        val uriBuilder = Uri.parse(url).buildUpon()
        // Collects key and value alternately, in map iteration order, for the vararg form of
        // mapiPost: {a:"1", b:null, c:"2"} becomes [a, 1, c, 2]; a null value drops both key and
        // value, so the pairs stay aligned.
        val list = ArrayList<String>()
        if (mParams != null) {
            for (key in mParams.keys) {
                val mKey = key.toString()
                if (mParams[mKey] == null) {
                    continue
                }
                val value = mParams[mKey].toString()
                list.add(mKey)
                list.add(value)
            }
            Log.e("flutter mapi plugin", mParams.toString())
        }

        // Unlike requestGet, no cache type is chosen, and the parameters go in the pair array
        // rather than the query string.
        val request = BasicMApiRequest.mapiPost<DPObject>(uriBuilder.toString(), *list.toTypedArray<String>()) as BasicMApiRequest<*>
        val uri = URI(url)
        request.tag = "mmp." + uri.host + uri.path
        executeRequest(request, callback)
    }

    /**
     * 发起请求的网络请求包装及响应处理
     */
    private fun executeRequest(request: MApiRequest<*>, callback: IApiCallback) {
        // Without the service, the callback gets a failure whose only key is msg, and nothing is
        // sent.
        if (mapiService == null) {
            val result = JSONObject()
            result.put("msg", "Please initialize mapiService in the host project in advance")
            callback.onFail(result)
            return
        }
        // Each request passed through here carries the header picasso: no-js, added before exec.
        val headers = ArrayList<com.dianping.apache.http.NameValuePair>()
        headers.add(com.dianping.apache.http.message.BasicNameValuePair("picasso", "no-js"))
        request.addHeaders(headers)
        mapiService!!.exec(request, object : RequestHandler<MApiRequest<*>, MApiResponse> {
            override fun onRequestFinish(req: MApiRequest<*>?, mapiResponse: MApiResponse?) {
                var result = com.alibaba.fastjson.JSON.DEFAULT_PARSER_FEATURE
                val feature = com.alibaba.fastjson.parser.Feature.UseBigDecimal.mask
                var response = JSONObject()
                // The call succeeds only when the response holds a DPObject body; its data text is
                // resolved and parsed as a JSON object, and an empty result becomes {}.
                if (mapiResponse != null && mapiResponse.getData() != null && mapiResponse.getData() is DPObject) {
                    val responseBody = mapiResponse.getData() as DPObject
                    val dp_data_string = resolveData(
                        responseBody.getString("data"),
                        responseBody.getStringArray("fuck64kdatalist")
                    )
                    response.put("data", if (TextUtils.isEmpty(dp_data_string)) JSONObject() else JSONObject(dp_data_string))
                    callback.onSuccess(response)
                    return
                }
                // A finished response without a DPObject body is reported as a failure with the
                // message content, or a default text, and its status code.
                val error = mapiResponse?.getMsg()
                response.put("msg", error?.content ?: "mapi request is failed")
                response.put("code", error?.statusCode)
                callback.onFail(response)
            }

            override fun onRequestFailed(req: MApiRequest<*>?, mapiResponse: MApiResponse?) {
                var response = JSONObject()
                // Failure details are taken in order of preference: the message's fields first,
                // then a DPObject decoded from the raw bytes whose JSON carries errMsg and code,
                // and last the plain status code.
                val error = mapiResponse!!.getMsg()
                if (error != null) {
                    response.put("code", error.statusCode)
                    response.put("msg", error.title)
                    response.put("content", error.content)
                    response.put("flag", error.flag)
                    response.put("data", error.data)
                    callback.onFail(response)
                } else if (mapiResponse.getRawBytes() != null) {
                    try {
                        val arr = DPObject.decode(mapiResponse.getRawBytes(), 0, mapiResponse.getRawBytes().size)
                        val dataString = resolveData(
                            arr.getString("data"),
                            arr.getStringArray("fuck64kdatalist")
                        )
                        val obj = if (TextUtils.isEmpty(dataString)) JSONObject() else JSONObject(dataString)
                        response.put("msg", obj.optString("errMsg"))
                        response.put("code", obj.optInt("code"))
                        callback.onFail(response)
                    } catch (e: Exception) {
                        response.put("msg", e.message)
                        callback.onFail(response)
                    }
                } else {
                    response.put("msg", "mapi request is failed")
                    response.put("code", mapiResponse.getStatusCode())
                    callback.onFail(response)
                }
            }
        })
    }

    /**
     * 处理[直出响应体]
     */
    private fun resolveData(data: String, fuckDataList: Array<String>?): String {
        // Returns data unchanged when it is non-empty; otherwise it joins the array in order, so
        // ["{\"a\":", "1}"] gives {"a":1}, and a null or empty array gives an empty string.
        var dpData = data
        if (TextUtils.isEmpty(dpData)) {
            dpData = if (fuckDataList != null && fuckDataList.isNotEmpty()) {
                val builder = StringBuilder()
                for (str in fuckDataList) {
                    builder.append(str)
                }
                builder.toString()
            } else {
                ""
            }
        }
        return dpData
    }

    /**
     * mApiRequest调用参数类
     */
    class Param : IApiParam {
        var url: String? = null //请求路径
        /**
         * Values are typed as nullable Strings; both request builders skip the null ones.
         */
        var params: Map<String, String?>? = null //请求参数对象
        var method: String? = null //POST或GET方式
        var cacheType: Int? = null //缓存方式
    }

    companion object {
        private const val TAG = "ApiNetworkRequest"
        const val API_NAME = "mApiRequest"
    }
}
