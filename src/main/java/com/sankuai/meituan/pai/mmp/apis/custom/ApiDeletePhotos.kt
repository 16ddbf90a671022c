/*
 * Deletes each local photo path sent by the deletePhotos call through PhotoUtils.deleteFile. It
 * replies with the positions whose deletion threw, so one bad path does not stop the rest.
 */
package com.sankuai.meituan.pai.mmp.apis.custom

import com.meituan.mmp.lib.api.ApiFunction
import com.meituan.mmp.lib.api.Empty
import com.meituan.mmp.main.IApiCallback
import com.meituan.mmp.main.IApiParam
import com.sankuai.meituan.pai.util.PhotoUtils
import org.json.JSONArray
import org.json.JSONObject

class ApiDeletePhotos : ApiFunction<ApiDeletePhotos.Param, Empty>() {
    class Param  : IApiParam {
        var realPaths: List<String>? = null
    }

    override fun onInvoke(apiName: String, param: Param, callback: IApiCallback) {
        if ("deletePhotos" != apiName) {
            callback.onFail(ApiFunction.codeJson(-1, "not supported api:$apiName"))
        }
        val mRealPathList: List<String>? = param.realPaths
        val failIndexes: MutableList<Int> = ArrayList()
        // A null or empty realPaths list is rejected with code 601 rather than answered with an
        // empty failure array.
        if (mRealPathList != null && mRealPathList.isNotEmpty()) {
            val size = mRealPathList.size
            for (i in 0 until size) {
                try {
                    PhotoUtils.deleteFile(mRealPathList[i])
                } catch (e: java.lang.Exception) {
                    // Indexes are zero-based positions in realPaths; with three paths where only
                    // the second throws, failedIndexArray becomes [1].
                    failIndexes.add(i)
                }
            }
            val data = JSONObject()
            data.put("failedIndexArray", JSONArray(failIndexes))
            callback.onSuccess(data)
        } else {
            callback.onFail(ApiFunction.codeJson(601, "参数非法"))
        }
    }

    companion object {
        //接口名
        const val API_NAME = "deletePhotos"
    }
}
