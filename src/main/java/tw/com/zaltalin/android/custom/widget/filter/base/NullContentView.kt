/*
 * Placeholder filter panel: a full-size empty FrameLayout that ignores any data and discards the
 * listener it is given, so it reports no results.
 */
package tw.com.zaltalin.android.custom.widget.filter.base

import android.content.Context
import android.view.View
import android.widget.FrameLayout

/**
 *
 * 空View 位置占位
 */
class NullContentView(val context: Context, override val resultGroup: String) : FilterContentView {

    /**
     * Built once per instance, so getView returns the same FrameLayout on every call.
     */
    private val layout: FrameLayout = FrameLayout(context).apply {
        layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
    }

    override fun getView(): View = layout

    override fun setData(data: Any?) {

    }

    override fun setOnFilterResultListener(listener: OnFilterResultListener) {

    }
}
