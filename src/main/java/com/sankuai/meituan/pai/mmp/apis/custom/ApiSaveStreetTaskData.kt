/*
 * Handles saveStreetTaskData by checking the task id and handing the task's photo data to
 * SaveTaskRunnable. A null taskId fails with code -1. A null data block succeeds at once with an
 * empty JSON object and saves nothing. Otherwise SaveTaskRunnable answers the callback when it
 * finishes, not onInvoke. The nested classes mirror the caller's JSON: a task holding photos, each
 * with an optional block of capture details.
 */
package com.sankuai.meituan.pai.mmp.apis.custom

import com.meituan.mmp.lib.api.ApiFunction
import com.meituan.mmp.lib.api.Empty
import com.meituan.mmp.main.IApiCallback
import com.meituan.mmp.main.IApiParam
import com.sankuai.android.jarvis.Jarvis
import org.json.JSONObject

class ApiSaveStreetTaskData : ApiFunction<ApiSaveStreetTaskData.Param, Empty>() {
    override fun onInvoke(apiName: String, params: Param, callback: IApiCallback) {
        if (API_NAME != apiName) {
            callback.onFail(codeJson(-1, "not supported api:$apiName"))
        }
        if(params.taskId === null){
            callback.onFail(codeJson(-1, "参数异常"))
            return
        }
        val taskId = params.taskId
        val data = params.data
        if(data == null){
            callback.onSuccess(JSONObject())
            return
        }
        val saveTaskRunnable = SaveTaskRunnable(taskId, data, callback)
        // The thread is started and never joined, so onInvoke returns while the save may still be
        // running.
        Jarvis.newThread("sweetPic", saveTaskRunnable).start()
    }

    class Param  : IApiParam {
        /**
         * Declared as Int, while TaskData.taskId is Long. The runnable uses this outer id both for
         * the lookup and for every row it saves.
         */
        var taskId: Int? = null
        var data: TaskData? = null
    }

    class TaskData  : IApiParam {
        var taskId: Long? = null
        var createTime: Long? = null
        var taskName: String? = null
        var submitId: String? = null
        var photos: List<PhotoInfo>? = null
    }

    class PhotoInfo  : IApiParam {
        var lat: Double? = null
        var lng: Double? = null
        var index: Long? = null
        var taskId: Long? = null
        var accuracy: Double? = null
        var localId: String? = null
        var photoName: String? = null
        var additionalInfo: AdditionalInfo? = null
        /**
         * SaveTaskRunnable matches this path against stored rows to choose between update and
         * insert; a null path is saved as "".
         */
        var realPath: String? = null
        var createTime: Long? = null
    }

    class AdditionalInfo  : IApiParam {
        var takeMode: String? = null
        /**
         * Fields are typed Any? so that whatever JSON type arrives is kept. SaveTaskRunnable
         * copies most of these fields unchanged into the row's otherInfo JSON.
         */
        var cameraZoom: Any? = null
        var pitch: Any? = null
        var longitude: Any? = null
        var latitude: Any? = null
        var roll: Any? = null
        var magneticHeading: Any? = null
        var yaw: Any? = null
        var locationTime: Any? = null
        var locationSource: Any? = null
        var locationAccuracy: Any? = null
        var isADB: Any? = null
        var isMock: Any? = null
        var locationHistoryList: Any? = null
        var filmingTime: Any? = null
        var userHeadingFromMap: Any? = null
    }

    companion object {
        const val API_NAME = "saveStreetTaskData"
    }
}
