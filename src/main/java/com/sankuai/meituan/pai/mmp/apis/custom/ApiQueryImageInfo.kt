/*
 * Queries image information for a taskId by handing a QueryImageInfoTask to
 * ThreadManager.execute2, so onInvoke returns at once and the task reports through the callback
 * later.
 */
package com.sankuai.meituan.pai.mmp.apis.custom

import com.meituan.mmp.lib.api.ApiFunction
import com.meituan.mmp.lib.api.Empty
import com.meituan.mmp.main.IApiCallback
import com.meituan.mmp.main.IApiParam
import com.meituan.banma.base.common.ThreadManager

/**
 * 按taskId查询图片信息数据
 */
class ApiQueryImageInfo : ApiFunction<ApiQueryImageInfo.Param, Empty>() {
    override fun onInvoke(apiName: String, params: Param, callback: IApiCallback) {
        if (API_NAME != apiName) {
            callback.onFail(codeJson(-1, "not supported api:$apiName"))
        }
        ThreadManager.execute2(QueryImageInfoTask(params, callback))
    }

    class Param: IApiParam {
        /**
         * Declared val with an empty-string default; nothing shown here assigns it.
         */
        val taskId: String? = ""
    }

    companion object {
        const val API_NAME = "queryImageInfo"
    }

}
