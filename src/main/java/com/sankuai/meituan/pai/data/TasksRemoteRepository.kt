/*
 * A process-wide repository that builds MApi request beans for task tabs, submitted task income
 * and lists, waiting tasks and deletions, and sends each one through the MApi service obtained
 * from MApiUtils. Every method sets cacheType to DISABLED, copies the caller's arguments onto the
 * bean and passes the caller's PaiNetworkHandler to exec, which receives the outcome. String codes
 * are converted with toIntOrNull before being set. Calls share no state apart from the network
 * service.
 */
package com.sankuai.meituan.pai.data

import android.app.Application
import android.text.TextUtils
import android.util.Log

import com.dianping.dataservice.mapi.CacheType
import com.sankuai.meituan.pai.apimodel.DeletepoiBin
import com.sankuai.meituan.pai.apimodel.DeletetaskBin
import com.sankuai.meituan.pai.apimodel.NonsubmitabsBin
import com.sankuai.meituan.pai.apimodel.UsernonsubmitlistBin
import com.sankuai.meituan.pai.apimodel.UsersubmittedlistBin
import com.sankuai.meituan.pai.apimodel.UsersubmittedmathBin
import com.sankuai.meituan.pai.model.NonsubmitabsRes
import com.sankuai.meituan.pai.model.PaipaiRes
import com.sankuai.meituan.pai.model.TaskNonSubmitListRes
import com.sankuai.meituan.pai.model.TaskSubmittedListRes
import com.sankuai.meituan.pai.model.TaskSubmittedMathRes
import com.sankuai.meituan.pai.util.MApiUtils

/**
 * The constructor is private; instances come only from instance().
 */
class TasksRemoteRepository private constructor(val context: Application) {
    private val tag = "TasksRemoteRepository"

    /**
     * Fetched once, from the Application passed to the first instance() call.
     */
    private val networkService = MApiUtils.getInstance(context)

    companion object {
        // Double-checked locking: the first call creates the repository and later calls return it,
        // ignoring the context they pass.
        @Volatile
        private var sInstance: TasksRemoteRepository? = null

        fun instance(context: Application): TasksRemoteRepository {
            return sInstance ?: synchronized(this) {
                sInstance ?: TasksRemoteRepository(context).also { sInstance = it }
            }
        }
    }

    fun getTaskTypeTabs(handler: PaiNetworkHandler<NonsubmitabsRes>) {
        NonsubmitabsBin().run {
            this.cacheType = CacheType.DISABLED
            networkService.mApiService.exec(this.getRequest(), handler)
        }
    }

    /**
     * @param dateType 非必传。Enum: 1	按月 2	按范围
     * @param dateMonth 当dateType:1，此字段必传
     * @param startTime 当dateType:2，此字段必传
     * @param endTime 当dateType:2，此字段必传
     */
    fun getSubmittedTasksIncome(
        handler: PaiNetworkHandler<TaskSubmittedMathRes>,
        taskType: String? = null,
        auditStatus: String? = null,
        dateType: String? = null,
        dateMonth: String? = null,
        startTime: String? = null,
        endTime: String? = null
    ) {
        UsersubmittedmathBin().run {
            this.cacheType = CacheType.DISABLED
            // toIntOrNull turns values such as "abc" or "" into null, which is the same value as
            // when the argument is omitted.
            this.taskType = taskType?.toIntOrNull()
            this.auditStatus = auditStatus?.toIntOrNull()
            this.dateType = dateType?.toIntOrNull()

            // Unlike getSubmittedTasks, this method does not log when the date fields required by
            // dateType are missing.
            this.dateMonth = dateMonth
            this.startTime = startTime
            this.endTime = endTime

            networkService.mApiService.exec(this.getRequest(), handler)
        }
    }

    /**
     * @param dateType 非必传。Enum: 1	按月 2	按范围
     * @param dateMonth 当dateType:1，此字段必传
     * @param startTime 当dateType:2，此字段必传
     * @param endTime 当dateType:2，此字段必传
     */
    fun getSubmittedTasks(
        handler: PaiNetworkHandler<TaskSubmittedListRes>,
        taskType: String? = null,
        auditStatus: String? = null,
        dateType: String? = null,
        dateMonth: String? = null,
        startTime: String? = null,
        endTime: String? = null,
        page: Int = 1,
        size: Int = 20
    ) {
        UsersubmittedlistBin().run {
            this.cacheType = CacheType.DISABLED
            this.taskType = taskType?.toIntOrNull()
            this.auditStatus = auditStatus?.toIntOrNull()
            this.dateType = dateType?.toIntOrNull()

            this.dateMonth = dateMonth
            // These checks only log and the request is still sent. For example, dateType "2" with
            // startTime null and endTime set logs once for startTime and then executes.
            if (dateType == "1" && TextUtils.isEmpty(dateMonth)) {
                logError("dateType", "1", "dateMonth")
            }

            this.startTime = startTime
            if (dateType == "2" && TextUtils.isEmpty(startTime)) {
                logError("dateType", "2", "startTime")
            }

            this.endTime = endTime
            if (dateType == "2" && TextUtils.isEmpty(endTime)) {
                logError("dateType", "2", "endTime")
            }

            // Defaults are page 1 and size 20.
            this.page = page
            this.size = size

            networkService.mApiService.exec(this.getRequest(), handler)
        }
    }

    /**
     * @param page 非空
     * @param size 非空
     */
    fun getWaitingTasks(
        handler: PaiNetworkHandler<TaskNonSubmitListRes>,
        page: Int,
        size: Int,
        taskType: String? = null
    ) {
        UsernonsubmitlistBin().run {
            this.cacheType = CacheType.DISABLED
            this.taskType = taskType?.toIntOrNull()
            this.page = page
            this.size = size

            networkService.mApiService.exec(this.getRequest(), handler)
        }
    }

    /**
     * @param type 为 1 或 3 时删除任务，其余类型删除 POI
     * @param id 要删除的任务或 POI 的 id
     */
    fun deleteTask(handler: PaiNetworkHandler<PaipaiRes>, type: Int, id: Int) {
        // Type 1 is sent to DeletetaskBin as 1 and type 3 as 2. Any other value, such as 0 or 2,
        // deletes a POI by rawids instead.
        if (type == 1 || type == 3) {
            DeletetaskBin().run {
                // A single id is sent, converted to a string.
                usertaskids = id.toString()
                this.type = if (type == 1) 1 else 2
                this.cacheType = CacheType.DISABLED
                networkService.mApiService.exec(this.getRequest(), handler)
            }
        } else {
            // 删除POI
            DeletepoiBin().run {
                rawids = id.toString()
                this.cacheType = CacheType.DISABLED
                networkService.mApiService.exec(this.getRequest(), handler)
            }
        }
    }


    /**
     * For example, logError("dateType", "1", "dateMonth") logs "When dateType == 1, dateMonth must
     * not empty!" under the class tag.
     */
    private fun logError(key: String, field: String, target: String) {
        Log.e(tag, "When $key == $field, $target must not empty!")
    }
}
