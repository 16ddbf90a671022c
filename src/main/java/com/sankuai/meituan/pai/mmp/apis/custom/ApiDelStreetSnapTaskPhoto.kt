/*
 * Answers "delStreetSnapTaskPhoto". After checking that taskid is present, it starts a new thread
 * running DeleteSnapPhotosTask over the photo list.
 */
package com.sankuai.meituan.pai.mmp.apis.custom

import com.meituan.mmp.lib.api.ApiFunction
import com.meituan.mmp.lib.api.Empty
import com.meituan.mmp.main.IApiCallback
import com.meituan.mmp.main.IApiParam
import com.sankuai.android.jarvis.Jarvis

public class ApiDelStreetSnapTaskPhoto : ApiFunction<ApiDelStreetSnapTaskPhoto.Param, Empty>() {

    override fun onInvoke(apiName: String, param: Param, callback: IApiCallback) {
        if (apiName != API_NAME) {
            callback.onFail(codeJson(-1, "not supported api:$apiName"))
        }
        if (param.taskid == null) {
            callback.onFail(codeJson(-1, "参数异常"))
            return
        }
        val taskid: String = param.taskid as String
        val photos: List<Any>? = param.photos
        // The callback goes to the task, so the success reply comes from that thread after
        // deletion. Nothing is replied here.
        Jarvis.newThread("delSweetPic", DeleteSnapPhotosTask(photos, callback)).start()
    }

    public class Param  : IApiParam {
        var taskid: String? = null
        /**
         * Each element is read by the task as a map with "path", "thumbnail" and "photoName" keys.
         */
        var photos: List<Any>? = null
    }

    companion object {
        const val API_NAME = "delStreetSnapTaskPhoto"
    }
}
