/*
 * Presenter for the tab of tasks not yet submitted: it fetches pages of waiting tasks from the
 * remote repository, gives them to the view, and passes upload progress from the shared task
 * manager on to a state listener. reload() and loadFilteredData() reset to page 1 and go through
 * reloadHandler, which replaces the list. start() moves to the next page and goes through
 * nextPageHandler, which appends, or steps the page back on failure. Both paths and their handlers
 * read and change the shared parameters and hasMore. After an unfiltered reload that finds no
 * pending tasks, large-building photos older than 35 days are deleted, at most once per calendar
 * day.
 */
package com.sankuai.meituan.pai.mine.waiting

import android.annotation.SuppressLint
import android.content.Context
import android.util.SparseArray

import com.dianping.dataservice.mapi.MApiRequest
import com.dianping.model.SimpleMsg
import com.sankuai.meituan.pai.base.PaiApplication
import com.sankuai.meituan.pai.data.PaiNetworkHandler
import com.sankuai.meituan.pai.data.TasksRemoteRepository
import com.sankuai.meituan.pai.mine.taskmanager.SubmittingTaskManager
import com.sankuai.meituan.pai.mine.taskmanager.SubmittingTaskManagerImpl
import com.sankuai.meituan.pai.mine.taskmanager.task.TaskProgressEntity
import com.sankuai.meituan.pai.model.NonsubmitabsRes
import com.sankuai.meituan.pai.model.PaipaiRes
import com.sankuai.meituan.pai.model.TaskNonSubmitListRes
import com.sankuai.meituan.pai.model.UserTaskNonSubmit
import com.sankuai.meituan.pai.util.PhotoUtil
import com.sankuai.meituan.pai.util.SpUtils
import com.sankuai.meituan.pai.imagebrowser.FileUtils
import com.sankuai.meituan.pai.imagebrowser.ImageShowConfig

import java.io.File
import java.io.FileFilter
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Comparator
import java.util.Date
import java.util.Locale

import timber.log.Timber

/**
 * 未提交tab的控制器
 */
class WaitingTasksPresenter(val context: Context, val view: WaitingContract.View) : WaitingContract.Presenter {
    private val tag = "SubmittedPresenter"
    private val repository = TasksRemoteRepository.instance(PaiApplication.getInstance())
    private var taskManager: SubmittingTaskManager = SubmittingTaskManagerImpl.instance()
    private var parameters = WaitingTasksParameters()
    /**
     * Set to false when a page comes back shorter than pageSize; start() then does nothing until
     * reload(), loadFilteredData() or release() sets it back to true.
     */
    private var hasMore = true
    /**
     * Stays null until addStateListener() is called; progress events that arrive before then are
     * only logged.
     */
    private var stateListener: WaitingContract.TasksStateListener? = null

    /**
     * Used for first-page loads, so its results replace whatever the view is showing.
     */
    private val reloadHandler: PaiNetworkHandler<TaskNonSubmitListRes> = object : PaiNetworkHandler<TaskNonSubmitListRes>() {
        override fun onNetworkSuccess(request: MApiRequest<TaskNonSubmitListRes>, response: TaskNonSubmitListRes) {
            handleReloadResult(request, response)
        }

        fun handleReloadResult(req: MApiRequest<TaskNonSubmitListRes>, result: TaskNonSubmitListRes) {
            if (isValidResponse(result)) {
                val listData = result.data.nonSubmitList
                view.showTasks(listData)
                // With the default pageSize of 1000, a page of 1000 items leaves hasMore true,
                // while 999 marks the end of the list.
                if (listData.size < parameters.pageSize) {
                    hasMore = false
                    view.showRetry()
                }

                // Cleanup runs only for the unfiltered list, and only when it is empty or no task
                // has pedingStatus above 0.
                if (parameters.taskType == null && (listData.isEmpty()
                                || allTasksFinished(listData))) {
                    clearExpiredPictures()
                }
            } else {
                // An invalid body is sent to onNetworkFailed with the server's msg and code, so
                // the user sees the same toast as for a transport error.
                onNetworkFailed(req, SimpleMsg("", result.msg, result.code))
            }
        }

        override fun onNetworkFailed(req: MApiRequest<*>, error: SimpleMsg) {
            view.showToast(error.content())
        }
    }

    private val nextPageHandler = object : PaiNetworkHandler<TaskNonSubmitListRes>() {
        override fun onNetworkSuccess(request: MApiRequest<TaskNonSubmitListRes>, response: TaskNonSubmitListRes) {
            handleNextPageResult(request, response)
        }

        fun handleNextPageResult(req: MApiRequest<TaskNonSubmitListRes>, result: TaskNonSubmitListRes) {
            if (isValidResponse(result)) {
                val listData = result.data.nonSubmitList
                view.appendTasks(listData)
                if (listData.size < parameters.pageSize) {
                    hasMore = false
                    view.showRetry()
                }
            } else {
                onNetworkFailed(req, SimpleMsg("", result.msg, result.code))
            }
        }

        override fun onNetworkFailed(req: MApiRequest<*>, error: SimpleMsg) {
            // Undoes the increment made in start(), so the next start() asks for the same page
            // again; invalid responses also end up here.
            parameters.page = parameters.page - 1
            view.showToast(error.content())
        }
    }

    private val tasksListener = object : SubmittingTaskManager.TaskProgressListener {
        @SuppressLint("BinaryOperationInTimber")
        override fun onEntityProgress(userTaskId: Int, progress: TaskProgressEntity) {
            stateListener?.onTaskStateChanged(userTaskId, progress)
            Timber.e("===========> userTaskId = $userTaskId, progress = ${TaskProgressEntity.print(progress)}")
        }

        override fun onProgressChanged(all: Int, success: Int, failed: Int, enabled: Boolean) {
            Timber.e("===========> all = $all, success = $success, failed = $failed")
            stateListener?.onProgressChanged(all, success, failed, enabled)
        }
    }

    /**
     * Registered at construction, so progress events reach tasksListener before any list is
     * fetched.
     */
    init {
        taskManager.addProgressListener(tasksListener)
    }

    /**
     * The outer response and its data must both be present, or the response is treated as a
     * failure.
     */
    private fun isValidResponse(res: TaskNonSubmitListRes): Boolean = res.isPresent && res.data != null && res.data.isPresent

    /**
     * A null filter keeps the old type, the default filter clears it to null (all types), and any
     * other value replaces it; for example, old "A" with filter null stays "A".
     */
    private fun resolveTaskType(taskType: String?, oldTaskType: String?): String? {
        var type = oldTaskType
        if (taskType == null) {
            return type
        } else if (taskType == getDefaultFilter()) {
            type = null
        } else {
            type = taskType
        }
        return type
    }

    /**
     * Stops at the first task with pedingStatus above 0; an empty array counts as all finished.
     */
    private fun allTasksFinished(submits: Array<UserTaskNonSubmit>): Boolean {
        var allFinished = true
        for (submit in submits) {
            if (submit.pedingStatus > 0) {
                allFinished = false
                break
            }
        }
        return allFinished
    }


    /**
     * The stored day string limits this to one run per calendar day, and only files with an
     * extension listed in ImageShowConfig are considered.
     */
    private fun clearExpiredPictures() {
        val lastTimeClearLargeBuildingString = SpUtils.getString(context, "last_time_clear_large_building_pictures")
        val today = getTodayDate()
        if (lastTimeClearLargeBuildingString.isEmpty() || (lastTimeClearLargeBuildingString != today)) {
            val images = File(PhotoUtil.getLargeBuildingDir()).listFiles(FileFilter { pathname ->
                pathname != null && pathname.isFile
                        && ImageShowConfig.getImageFormats().contains(FileUtils.getExtension(pathname))
            })

            // Returns before the date is saved, so a later qualifying reload on the same day
            // checks the folder again.
            if (images == null || images.isEmpty()) {
                return
            }

            /**
             * sort images by last modified time, newest first
             */
            Arrays.sort(images, object : Comparator<File> {
                // Returns only the sign of the Long difference, because narrowing that difference
                // to Int could flip its sign.
                override fun compare(file1: File, file2: File): Int {
                    val diff = file1.lastModified() - file2.lastModified()
                    if (diff > 0) {
                        return -1
                    } else if (diff == 0L) {
                        return 0
                    } else {
                        return 1
                    }
                }

            });

            /**
             * find the first file whose last modified time is more than 35 days ago
             */
            var expiredChangeTimeImageIndex = images.size

            // Because the newest files come first, files within 35 days form a prefix and older
            // ones a suffix, and the loop narrows the boundary between them. Files with
            // lastModified 0 move end left, as expired ones do.
            val currentTime = Date().time
            var start = 0
            var end = images.size - 1
            // Example: five files aged 1, 10, 40, 50 and 60 days; mid=2 (40 days) gives end=2,
            // mid=1 (10 days) gives start=1; the loop stops, and indices 2 to 4 are deleted.
            while (start + 1 < end) {
                val mid = start + (end - start) / 2
                if (images[mid].lastModified() != 0L && currentTime - images[mid].lastModified() <= 35 * 24 * 60 * 60 * 1000L) {
                    start = mid
                } else {
                    end = mid
                }
            }

            // end is checked first, and start overrides it when it is also old, as when every file
            // has expired and start stays 0; with one file, the loop is skipped and start equals
            // end equals 0.
            if (images[end].lastModified() != 0L && currentTime - images[end].lastModified() > 35 * 24 * 60 * 60 * 1000L) {
                expiredChangeTimeImageIndex = end
            }

            if (images[start].lastModified() != 0L && currentTime - images[start].lastModified() > 35 * 24 * 60 * 60 * 1000L) {
                expiredChangeTimeImageIndex = start
            }

            /**
             * delete all files which are modified 35 days ago
             */
            if (expiredChangeTimeImageIndex >= 0 && expiredChangeTimeImageIndex < images.size) {
                for (i in expiredChangeTimeImageIndex until images.size) {
                    images[i].delete()
                }
            }
            // The date is saved even when nothing was deleted, and the results of delete() are
            // ignored.
            SpUtils.putString(context, "last_time_clear_large_building_pictures", today)
        }
    }

    private fun getTodayDate(): String {
        // Locale.US keeps the digits ASCII, so the stored string still matches after the device
        // locale changes; the date uses the default time zone.
        val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        return formatter.format(Date())
    }

    private fun fetchTasks(handler: PaiNetworkHandler<TaskNonSubmitListRes>,
                           parameters: WaitingTasksParameters) {
        repository.getWaitingTasks(handler, parameters.page, parameters.pageSize, parameters.taskType)
    }

    /**
     * The tab request runs on its own and its failure is ignored; the task list reloads page 1
     * with the current taskType kept.
     */
    override fun reload() {
        repository.getTaskTypeTabs(object : PaiNetworkHandler<NonsubmitabsRes>() {
            override fun onNetworkSuccess(request: MApiRequest<NonsubmitabsRes>, response: NonsubmitabsRes) {
                handleTabsResult(request, response)
            }

            fun handleTabsResult(req: MApiRequest<NonsubmitabsRes>, result: NonsubmitabsRes) {
                if (result.isPresent) {
                    val tabs = result.data
                    view.showTabs(tabs)
                }

            }

            override fun onNetworkFailed(req: MApiRequest<*>, error: SimpleMsg) {

            }
        })
        hasMore = true
        parameters.page = 1
        fetchTasks(reloadHandler, parameters)
    }

    /**
     * Increments the page before the request is sent; nextPageHandler rolls it back if the request
     * fails.
     */
    override fun start() {
        if (hasMore) {
            parameters.page = parameters.page + 1
            fetchTasks(nextPageHandler, parameters)
        }
    }

    /**
     * Resets paging as reload() does, but first works out the new task type from the filter.
     */
    override fun loadFilteredData(filter: String?) {
        hasMore = true
        parameters.page = 1
        parameters.taskType = resolveTaskType(filter, parameters.taskType)
        fetchTasks(reloadHandler, parameters)
    }

    /**
     * Clears the shared task manager and shows the empty state without fetching again.
     */
    override fun stop() {
        taskManager.clear()
        view.showEmpty()
    }

    /**
     * Tasks whose state has d == -100 are left out; tasks with no recorded progress get d = 0 and
     * are passed to the manager.
     */
    override fun loadTasks(tasks: ArrayList<UserTaskNonSubmit>) {
        val remainingTasks = ArrayList<UserTaskNonSubmit>()
        val states = getTaskStates(tasks)
        for (i in 0 until tasks.size) {
            val task = tasks[i]
            val state = states[task.userTaskId]
            if (state.d != -100) {
                remainingTasks.add(task)
            }
        }
        taskManager.addTasks(remainingTasks)
    }

    /**
     * Each userTaskId gets one entry, taken from the manager or else a new entity with d = 0;
     * duplicate ids keep the last one put.
     */
    override fun getTaskStates(tasks: List<UserTaskNonSubmit>): SparseArray<TaskProgressEntity> {
        val entities = SparseArray<TaskProgressEntity>()
        for (submit in tasks) {
            val defaultEntity = TaskProgressEntity()
            defaultEntity.d = 0
            entities.put(submit.userTaskId, taskManager.getTaskProgress(submit.userTaskId) ?: defaultEntity)
        }
        return entities
    }

    override fun addStateListener(listener: WaitingContract.TasksStateListener) {
        this.stateListener = listener
    }

    /**
     * Sends a delete request keyed by userTaskId, or by taskId when userTaskId is 0;
     * DeleteTaskHandler handles the outcome.
     */
    override fun selectTask(task: UserTaskNonSubmit) {
        repository.deleteTask(DeleteTaskHandler(task),
                task.taskType, if(task.userTaskId != 0) task.userTaskId else task.taskId)
    }

    /**
     * Example: nonSubmitCount 10, completedCount 3 and totalCount 2 give 5.
     */
    override fun getTaskCount(): Int = (taskManager.nonSubmitCount - taskManager.completedCount - taskManager.totalCount)

    /**
     * Brings back the default parameters (no task type, page 1) and allows paging again.
     */
    override fun release() {
        parameters = WaitingTasksParameters()
        hasMore = true
    }

    /**
     * pageSize 1000 is also the threshold both handlers use to decide whether more pages exist.
     */
    data class WaitingTasksParameters(var taskType: String? = null, var page: Int = 1, var pageSize: Int = 1000)

    /**
     * Code 0 removes the task from the manager and shows its detail; any other code shows a submit
     * result with an empty message, and a network failure passes the error text.
     */
    inner class DeleteTaskHandler(val task: UserTaskNonSubmit) : PaiNetworkHandler<PaipaiRes>() {

        override fun onNetworkSuccess(request: MApiRequest<PaipaiRes>, response: PaipaiRes) {
            handleDeleteResult(request, response)
        }

        fun handleDeleteResult(req: MApiRequest<PaipaiRes>, result: PaipaiRes) {
            if (0 == result.code) {
                taskManager.removeTask(task)
                view.showTaskDetail(task)
            } else {
                view.showSubmitResult(task, "")
            }
        }

        override fun onNetworkFailed(req: MApiRequest<*>, error: SimpleMsg) {
            view.showSubmitResult(task, error.content())
        }
    }
}
