/*
 * Answers "cancelUploadTasks" by clearing PkgSubmitManager's task list and replying code 0.
 */
package com.sankuai.meituan.pai.mmp.apis.custom

import com.meituan.mmp.lib.api.ApiFunction
import com.meituan.mmp.lib.api.Empty
import com.meituan.mmp.main.IApiCallback
import com.meituan.mmp.main.IApiParam
import com.sankuai.meituan.pai.pkgtaskinfo.PkgSubmitManager

public class ApiCancelUploadTasks : ApiFunction<ApiCancelUploadTasks.Param, Empty>() {
    override fun onInvoke(apiName: String, param: Param, callback: IApiCallback) {
        // On a wrong name, returns right after failing, so no tasks are touched.
        if (apiName != API_NAME) {
            callback.onFail(codeJson(-1, "not supported api:$apiName"))
            return
        }
        PkgSubmitManager.getInstance().clearTasks()
        callback.onSuccess(codeJson(0, "success"))
    }

    /**
     * Has no fields because the call takes no input.
     */
    public class Param  : IApiParam {
    }

    companion object {
        const val API_NAME = "cancelUploadTasks"
    }
}
