/*
 * Answers "cleanMallAndStreetPhotos". A type of "street" or "mall" queues the matching cleanup
 * task through ThreadManager.execute2 and shows a toast. A missing type fails.
 */
package com.sankuai.meituan.pai.mmp.apis.custom

import android.widget.Toast
import com.meituan.mmp.lib.api.ApiFunction
import com.meituan.mmp.lib.api.Empty
import com.meituan.mmp.main.IApiCallback
import com.meituan.mmp.main.IApiParam
import com.meituan.banma.base.common.ThreadManager

public class ApiCleanMallAndStreetPhotos : ApiFunction<ApiCleanMallAndStreetPhotos.Param, Empty>() {

    override fun onInvoke(apiName: String, param: Param, callback: IApiCallback) {
        if (apiName != API_NAME) {
            callback.onFail(codeJson(-1, "not supported api:" + apiName))
        }
        val type = param.type
        if (type == null) {
            callback.onFail(codeJson(-1, "参数异常"))
            return
        }
        // The toast appears as soon as the task is queued, before any photo is deleted.
        if (type == "street") {
            ThreadManager.execute2(CleanStreetPhotosTask)
            Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_LONG).show()
        } else if (type == "mall") {
            ThreadManager.execute2(CleanMallPhotosTask)
            Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_LONG).show()
        }
        // Any type other than "street" or "mall" deletes nothing but still reports success.
        callback.onSuccess(codeJson(0, "call success"))
    }

    public class Param  : IApiParam {
        var type: String? = null
    }

    companion object {
        const val API_NAME = "cleanMallAndStreetPhotos"
    }
}
