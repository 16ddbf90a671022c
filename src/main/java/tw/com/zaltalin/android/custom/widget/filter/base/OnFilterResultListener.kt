/*
 * Callback for filter output; resultGroup lets one listener tell panels apart.
 */
package tw.com.zaltalin.android.custom.widget.filter.base

interface OnFilterResultListener {
    fun onFilterResult(data: Any?, resultGroup: String)
}
