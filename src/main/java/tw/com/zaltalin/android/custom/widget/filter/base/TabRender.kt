/*
 * Pairs a tab title with its filter panel; appearance is optional and defaults to null.
 */
package tw.com.zaltalin.android.custom.widget.filter.base

class TabRender(
    var tabTitle: String,
    var filterView: FilterContentView,
    val appearance: TabAppearance? = null
)
