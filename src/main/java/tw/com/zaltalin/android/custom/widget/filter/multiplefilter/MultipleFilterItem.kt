/*
 * Filter item with two fixed flags: exclusive makes checking it clear the other checkboxes, and
 * selected sets its initial checked state.
 */
package tw.com.zaltalin.android.custom.widget.filter.multiplefilter

import tw.com.zaltalin.android.custom.widget.filter.base.FilterItem

class MultipleFilterItem(displayName: String, value: String,private val exclusive: Boolean, extra: Any? = null, group: String = "", private val selected: Boolean = false) : FilterItem(
    displayName,
    value,
    extra,
    group
) {
    fun isExclusive(): Boolean {
        return exclusive
    }

    fun isSelected(): Boolean {
        return selected
    }
}
