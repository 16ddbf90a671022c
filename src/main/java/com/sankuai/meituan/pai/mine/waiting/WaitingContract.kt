/*
 * Defines the contract between a task list screen and its presenter. The View shows loading,
 * empty, retry, tab and task list states, per-task progress, detail and submit results. The
 * Presenter drives loading, filtering and task selection, and has its own lifecycle through start,
 * stop and release. Progress and state changes for tasks go to TasksStateListener objects
 * registered through addStateListener, keyed by an int task id.
 */
package com.sankuai.meituan.pai.mine.waiting

import android.util.SparseArray
import com.sankuai.meituan.pai.mine.taskmanager.task.TaskProgressEntity
import com.sankuai.meituan.pai.model.NonSubTab
import com.sankuai.meituan.pai.model.UserTaskNonSubmit

interface WaitingContract {

    // ==================== 视图层 ====================
    interface View {
        fun showEmpty()
        fun showLoading()
        fun hideLoading()
        fun showRetry()
        fun showTabs(tabs: Array<NonSubTab>)
        fun showTasks(tasks: Array<UserTaskNonSubmit>)
        fun appendTasks(tasks: Array<UserTaskNonSubmit>)
        fun showTaskDetail(task: UserTaskNonSubmit)
        fun showSubmitResult(task: UserTaskNonSubmit, resultStatus: String?)
        fun showToast(message: String)

        fun updateProgress(taskId: Int, targetPosition: Int, newProgress: Int, complete: Boolean)
    }

    // ==================== 表示层 ====================
    interface Presenter {
        fun start()
        fun stop()
        fun release()
        fun loadTasks(taskIds: ArrayList<UserTaskNonSubmit>)
        fun selectTask(task: UserTaskNonSubmit)

        fun reload()
        /**
         * When no filterId is passed it is null; getDefaultFilter returns "ALL" unless an
         * implementation overrides it.
         */
        fun loadFilteredData(filterId: String? = null)
        fun getTaskCount(): Int
        
        /**
         * 获取默认筛选项
         * @return 默认的筛选项ID
         */
        fun getDefaultFilter(): String = "ALL"

        fun addStateListener(listener: TasksStateListener)

        fun getTaskStates(
                taskIds: List<UserTaskNonSubmit>): SparseArray<TaskProgressEntity>
    }

    interface TasksStateListener {
        fun onProgressChanged(taskId: Int, targetPosition: Int, progress: Int, complete: Boolean)
        fun onTaskStateChanged(taskId: Int, state: TaskProgressEntity)
    }
}
