/*
 * Accepts the task list from the uploadTasks call, copies it on a new Jarvis thread and submits it
 * to the shared PkgSubmitManager after registering a companion-level progress listener. The
 * listener turns each task progress entity into a Gson JsonObject keyed by userTaskId and
 * publishes it through MsiEvents. It sends either taskUploadProgress with a success fraction or
 * taskUploadFinish with a result code. The bridge callback is answered as soon as the tasks are
 * handed off, so the caller learns how the uploads end only through those events.
 */
package com.sankuai.meituan.pai.mmp.apis.custom

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.meituan.mmp.lib.api.ApiFunction
import com.meituan.mmp.lib.api.Empty
import com.meituan.mmp.main.IApiCallback
import com.meituan.mmp.main.IApiParam
import com.meituan.msi.MsiEvents
import com.sankuai.android.jarvis.Jarvis
import com.sankuai.meituan.pai.mine.taskmanager.SubmittingTaskManager.TaskProgressListener as TaskCallback
import com.sankuai.meituan.pai.mine.taskmanager.task.TaskProgressEntity
import com.sankuai.meituan.pai.model.UserTaskNonSubmit
import com.sankuai.meituan.pai.pkgtaskinfo.PkgSubmitManager

class ApiUploadTasks : ApiFunction<ApiUploadTasks.Param, Empty>() {
    companion object {
        const val apiName = "uploadTasks"

        /**
         * The listener lives in the companion, so every invocation passes the same object to
         * addCallback.
         */
        val progressListener: TaskCallback = object : TaskCallback {
            override fun onEntityProgress(taskId: Int, entity: TaskProgressEntity?) {
                val jo = JsonObject()
                jo.addProperty("userTaskId", taskId)
                // States -100, 4 and 5, or any failed image job, end the task with result set to
                // the state itself. A failed job while the state is 0 reports -1.
                if (entity!!.taskState == -100 || entity.failedImageUploadJob > 0 || entity.taskState == 5 ||
                    entity.taskState == 4) {
                    jo.addProperty("result", if (entity.taskState == 0) -1 else entity.taskState)
                    if(!TextUtils.isEmpty(entity.msg)) {
                        jo.addProperty("msg", entity.msg)
                    }
                    MsiEvents.publish("taskUploadFinish", "paidian", jo, true)
                } else if (entity.successImageUploadJob < entity.totalImageUploadJobs || entity.taskState != 7) {
                    jo.addProperty(
                        "progress",
                        entity.successImageUploadJob.toFloat() / entity.totalImageUploadJobs
                    )
                    MsiEvents.publish("taskUploadProgress", "paidian", jo, true)
                } else {
                    // Only state 7 with every image job done reaches this branch, and it reports
                    // result 0.
                    jo.addProperty("result", 0)
                    if(!TextUtils.isEmpty(entity.msg)) {
                        jo.addProperty("msg", entity.msg)
                    }
                    MsiEvents.publish("taskUploadFinish", "paidian", jo, true)
                }
            }

            override fun onProgressChanged(completedCount: Int, totalCount: Int, taskState: Int, allCompleted: Boolean) {
            }
        }
    }

    class Param  : IApiParam {
        var tasks: List<UserTaskNonSubmit>? = null
    }

    override fun onInvoke(apiName: String, params: Param, callback: IApiCallback) {
        val tag = "ApiUploadTasks"
        if (ApiUploadTasks.apiName != apiName) {
            callback.onFail(codeJson(-1, "not supported api:$apiName"))
            return
        }
        // A null list fails at once on the calling thread, while an empty list is only caught
        // later on the worker thread.
        params.tasks ?: let {
            callback.onFail(codeJson(-1, "参数异常"))
            return
        }
        Jarvis.newThread(tag, Runnable {
            // The round trip through Gson JSON gives the worker its own freshly deserialized list
            // of UserTaskNonSubmit objects instead of the list held by params.
            val tasks = Gson().fromJson<List<UserTaskNonSubmit>>(
                Gson().toJson(params.tasks),
                object : TypeToken<List<UserTaskNonSubmit>>() {}.type
            )
            if (tasks.isEmpty()) {
                callback.onFail(codeJson(-1, "参数异常"))
            } else {
                // The listener is registered before submitList, so progress from these tasks has a
                // receiver as soon as submission begins.
                PkgSubmitManager.getInstance().addCallback(progressListener)
                PkgSubmitManager.getInstance().submitList(tasks)
                // Success here means the tasks were handed to submitList, not that any upload has
                // finished.
                callback.onSuccess(codeJson(0, "call success"))
            }
        }).start()
    }
}
