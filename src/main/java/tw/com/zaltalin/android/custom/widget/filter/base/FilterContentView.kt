/*
 * Contract for a filter panel: it supplies its View, takes data of any shape and reports results
 * tagged with resultGroup.
 */
package tw.com.zaltalin.android.custom.widget.filter.base

import android.view.View

interface FilterContentView {
    fun getView(): View

    /**
     * Data结构可自定义
     */
    fun setData(data: Any?)

    fun setOnFilterResultListener(filterResultListener: OnFilterResultListener)

    val resultGroup: String
}
