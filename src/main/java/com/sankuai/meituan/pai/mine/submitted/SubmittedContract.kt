/*
 * Declares how the submitted-tasks screen and its presenter talk: the presenter loads tabs, pages,
 * filters and income, and pushes results and loading or end-of-list signals back through the View
 * callbacks.
 */
package com.sankuai.meituan.pai.mine.submitted

import com.sankuai.meituan.pai.model.NonSubTab
import com.sankuai.meituan.pai.model.TaskSubmittedMathRes
import com.sankuai.meituan.pai.model.UserTaskSubmited

interface SubmittedContract {
    interface View {
        fun showSubmittedTasks(tasks: Array<UserTaskSubmited>)
        fun appendSubmittedTasks(tasks: Array<UserTaskSubmited>)
        fun showTaskTypeTabs(nonSubTabs: Array<NonSubTab>)
        fun showIncome(info: TaskSubmittedMathRes)
        fun showError(errMsg: String)
        fun showLoading()
        fun hideLoading()
        fun showNoMore()
    }

    interface Presenter {
        fun reload()
        fun loadNextPage()
        /**
         * The two overloads set separate filter groups; a null argument leaves that filter as it
         * is, while nullMarker clears it.
         */
        fun loadFilteredData(taskType: String? = null, auditStatus: String? = null)
        fun loadFilteredData(
            dateType: String? = null,
            dateMonth: String? = null,
            startTime: String? = null,
            endTime: String? = null
        )
        fun loadIncomeInfo(dateMonth: String = "")
        fun reset()

        // Passing this value as a filter clears that filter
        val nullMarker: String
            get() = "THIS_IS_NULL"
    }
}
