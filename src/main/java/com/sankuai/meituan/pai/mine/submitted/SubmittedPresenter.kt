/*
 * Drives the submitted-tasks list: filter and page state live in one mutable SubmittedParameters,
 * every list request is built from it, and results reach the view through three handler objects.
 * Reload and filter changes restart at page one through reloadHandler, which replaces the list;
 * loadNextPage raises the page and uses nextPageHandler, which appends and rolls the page back on
 * failure. A page shorter than pageSize sets hasMore to false, which blocks next-page requests
 * until a reload, filter change or reset. Income is fetched separately with the same filters.
 */
package com.sankuai.meituan.pai.mine.submitted

import android.content.Context
import com.dianping.dataservice.mapi.MApiRequest
import com.dianping.model.SimpleMsg
import com.sankuai.meituan.pai.base.PaiApplication
import com.sankuai.meituan.pai.data.PaiNetworkHandler
import com.sankuai.meituan.pai.data.TasksRemoteRepository
import com.sankuai.meituan.pai.model.NonsubmitabsRes
import com.sankuai.meituan.pai.model.TaskSubmittedListRes
import com.sankuai.meituan.pai.model.TaskSubmittedMathRes
import timber.log.Timber

class SubmittedPresenter(
    val context: Context,
    val view: SubmittedContract.View
) : SubmittedContract.Presenter {

    private val repository = TasksRemoteRepository.instance(PaiApplication.getInstance())
    private var parameters = SubmittedParameters()
    /**
     * Cleared when a page returns fewer items than pageSize; set back to true by every path that
     * restarts from page one.
     */
    private var hasMore = true

    override fun reload() {
        repository.getTaskTypeTabs(object : PaiNetworkHandler<NonsubmitabsRes>() {
            override fun onNetworkSuccess(request: MApiRequest<NonsubmitabsRes>, res: NonsubmitabsRes) {
                if (res.isPresent) {
                    view.showTaskTypeTabs(res.data)
                }
            }

            override fun onNetworkFailed(req: MApiRequest<*>, error: SimpleMsg) {
            }
        })
        // Filters are kept; only paging restarts. The tab request runs alongside the list request,
        // and its failure is ignored.
        hasMore = true
        parameters.page = 1
        fetchTasks(reloadHandler, parameters)
    }

    override fun loadNextPage() {
        if (!hasMore) return
        // The page is raised before the request, and nextPageHandler lowers it again on failure.
        parameters.page += 1
        fetchTasks(nextPageHandler, parameters)
    }

    /**
     * Passes the stored date filters through unchanged, so only task type and audit status can
     * change here.
     */
    override fun loadFilteredData(taskType: String?, auditStatus: String?) {
        applyFilters(
            taskType,
            auditStatus,
            parameters.dateType,
            parameters.dateMonth,
            parameters.startTime,
            parameters.endTime
        )
    }

    override fun loadFilteredData(dateType: String?, dateMonth: String?, startTime: String?, endTime: String?) {
        applyFilters(
            parameters.taskType,
            parameters.auditStatus,
            dateType,
            dateMonth,
            startTime,
            endTime
        )
    }

    override fun loadIncomeInfo(dateMonth: String) {
        // With a stored date type, the stored month wins over the argument; otherwise the argument
        // is used with date type "1".
        val effectiveMonth = if (parameters.dateType != null) parameters.dateMonth else dateMonth
        val effectiveDateType = parameters.dateType ?: "1"
        repository.getSubmittedTasksIncome(
            incomeHandler,
            parameters.taskType,
            parameters.auditStatus,
            effectiveDateType,
            effectiveMonth,
            parameters.startTime,
            parameters.endTime
        )
    }

    override fun reset() {
        // Fetches nothing, so the view keeps its old list until reload or a filter call.
        parameters = SubmittedParameters()
        hasMore = true
    }

    private fun applyFilters(
        taskType: String?,
        auditStatus: String?,
        dateType: String?,
        dateMonth: String?,
        startTime: String?,
        endTime: String?
    ) {
        hasMore = true
        parameters.page = 1
        // Each field resolves on its own, so one call can change some filters, clear others and
        // keep the rest.
        parameters.taskType = resolveFilter(taskType, parameters.taskType)
        parameters.auditStatus = resolveFilter(auditStatus, parameters.auditStatus)
        parameters.dateType = resolveFilter(dateType, parameters.dateType)
        parameters.dateMonth = resolveFilter(dateMonth, parameters.dateMonth)
        parameters.startTime = resolveFilter(startTime, parameters.startTime)
        parameters.endTime = resolveFilter(endTime, parameters.endTime)
        fetchTasks(reloadHandler, parameters)
    }

    private fun fetchTasks(handler: PaiNetworkHandler<TaskSubmittedListRes>, parameters: SubmittedParameters) {
        repository.getSubmittedTasks(
            handler,
            parameters.taskType,
            parameters.auditStatus,
            parameters.dateType,
            parameters.dateMonth,
            parameters.startTime,
            parameters.endTime,
            parameters.page,
            parameters.pageSize
        )
    }

    /**
     * Both the outer response and its nested data must be present before submittedList is read.
     */
    private fun isValidResult(res: TaskSubmittedListRes): Boolean {
        return res.isPresent && res.data != null && res.data.isPresent
    }

    // null keeps the current value, nullMarker clears it
    private fun resolveFilter(value: String?, fallback: String?): String? {
        // Example: with stored taskType "2", an argument of null keeps "2", nullMarker gives null,
        // and "3" gives "3".
        return when (value) {
            null -> fallback
            nullMarker -> null
            else -> value
        }
    }

    /**
     * Failures and invalid pages both end in onNetworkFailed, which undoes loadNextPage's
     * increment so the same page is requested next time.
     */
    private val nextPageHandler = object : PaiNetworkHandler<TaskSubmittedListRes>() {
        override fun onNetworkSuccess(request: MApiRequest<TaskSubmittedListRes>, result: TaskSubmittedListRes) {
            handleNextPageSuccess(request, result)
        }

        @Suppress("UNUSED_PARAMETER")
        private fun handleNextPageSuccess(req: MApiRequest<*>, result: TaskSubmittedListRes) {
            // An invalid next page is reported through the failure path, which rolls the page back.
            if (!isValidResult(result)) {
                onNetworkFailed(req, SimpleMsg("", result.msg, result.code))
                return
            }
            val submittedTasks = result.data.submittedList
            view.appendSubmittedTasks(submittedTasks)
            // Example: with pageSize 20, a page of 13 ends paging; a full page of 20 allows
            // another request, which may come back empty.
            if (submittedTasks.size < parameters.pageSize) {
                hasMore = false
                view.showNoMore()
            }
        }

        override fun onNetworkFailed(req: MApiRequest<*>, error: SimpleMsg) {
            parameters.page -= 1
            view.showError(error.content())
        }
    }

    /**
     * Used only for page one: it replaces the list, and because the page is already 1, its failure
     * path just shows the error.
     */
    private val reloadHandler = object : PaiNetworkHandler<TaskSubmittedListRes>() {
        override fun onNetworkSuccess(request: MApiRequest<TaskSubmittedListRes>, result: TaskSubmittedListRes) {
            handleTasksSuccess(request, result)
        }

        private fun handleTasksSuccess(req: MApiRequest<*>, result: TaskSubmittedListRes) {
            if (isValidResult(result)) {
                val tasksList = result.data.submittedList
                view.showSubmittedTasks(tasksList)
                if (tasksList.size < parameters.pageSize) {
                    hasMore = false
                    view.showNoMore()
                }
            } else {
                onNetworkFailed(req, SimpleMsg("", result.msg, result.code))
            }
        }

        override fun onNetworkFailed(req: MApiRequest<*>, error: SimpleMsg) {
            val errMsg = error.content()
            view.showError(errMsg)
        }
    }

    /**
     * Income is shown only when present; failures are only logged, never shown to the user.
     */
    private val incomeHandler = object : PaiNetworkHandler<TaskSubmittedMathRes>() {
        override fun onNetworkSuccess(request: MApiRequest<TaskSubmittedMathRes>, result: TaskSubmittedMathRes) {
            handleIncomeSuccess(request, result)
        }

        private fun handleIncomeSuccess(req: MApiRequest<*>, result: TaskSubmittedMathRes) {
            if (result.isPresent) {
                view.showIncome(result)
            }
        }

        override fun onNetworkFailed(req: MApiRequest<*>, error: SimpleMsg) {
            Timber.e(error.content())
        }
    }

    /**
     * One mutable instance is shared by all requests and handlers; reset swaps in a fresh one with
     * page 1 and pageSize 20.
     */
    data class SubmittedParameters(
        var taskType: String? = null,
        var auditStatus: String? = null,
        var dateType: String? = null,
        var dateMonth: String? = null,
        var startTime: String? = null,
        var endTime: String? = null,
        var page: Int = 1,
        var pageSize: Int = 20
    )
}
