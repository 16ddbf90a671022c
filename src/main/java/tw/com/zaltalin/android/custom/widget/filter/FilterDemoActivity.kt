/*
 * Demo screen that builds a one-tab filter bar and logs the selection it reports. onCreate calls
 * setupViews, which sets a full-screen RelativeLayout as content, creates the FilterTabView, gives
 * it one TabRender from createTabRender and registers a listener before adding the bar. The
 * listener acts only on results whose group equals resultGroup, the same string passed to the
 * content view. onDestroy releases the tab view's popup.
 */
package tw.com.zaltalin.android.custom.widget.filter

import android.os.Bundle
import android.widget.RelativeLayout

import com.sankuai.meituan.pai.base.BaseActivity

import timber.log.Timber

import tw.com.zaltalin.android.custom.widget.filter.base.FilterTabView
import tw.com.zaltalin.android.custom.widget.filter.base.OnFilterResultListener
import tw.com.zaltalin.android.custom.widget.filter.base.TabRender
import tw.com.zaltalin.android.custom.widget.filter.multiplefilter.MultipleFilterContentView
import tw.com.zaltalin.android.custom.widget.filter.multiplefilter.MultipleFilterItem

class FilterDemoActivity : BaseActivity() {

    /**
     * Set in setupViews during onCreate; onDestroy reads it, so that order must hold.
     */
    private lateinit var filterTabView: FilterTabView

    val resultGroup = "multiple"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViews()
        setTitle("test")
    }

    override fun onDestroy() {
        super.onDestroy()
        filterTabView.releasePopup()
    }

    private fun setupViews() {
        val rootLayout = RelativeLayout(this)
        rootLayout.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        setContentView(rootLayout)

        filterTabView = FilterTabView(this)

        val tabRenders = mutableListOf<TabRender>()
        val multipleRender = createTabRender()
        tabRenders.add(multipleRender)

        filterTabView.setRender(tabRenders)
        filterTabView.setOnFilterResultListener(object : OnFilterResultListener {
            override fun onFilterResult(data: Any?, resultGroup: String) {
                // The qualified name is needed because the callback parameter of the same name
                // shadows the field.
                if (resultGroup == this@FilterDemoActivity.resultGroup) {
                    data.let {
                        // Null, empty or non-ArrayList data is skipped; the first element is cast
                        // to MultipleFilterItem, so any other element type would throw
                        // ClassCastException.
                        if (it is ArrayList<*> && it.isNotEmpty()) {
                            Timber.e("First:${(it[0] as MultipleFilterItem).displayName},Size=${it.size}")
                        }
                    }
                }
            }
        })

        rootLayout.addView(filterTabView)
    }

    private fun createTabRender(): TabRender {
        // Passing resultGroup here is what lets the listener's equality check match this panel's
        // results.
        val multipleFilterContentView = MultipleFilterContentView(this, resultGroup)
        multipleFilterContentView.title = "Sales"
        val filterItems = listOf(
            MultipleFilterItem("Coupon1", "Coupon1", false, group = "Multiple"),
            MultipleFilterItem("Exclusive1", "Exclusive1", true, group = "Multiple"),
            MultipleFilterItem("Coupon2", "Coupon2", false, group = "Multiple"),
            MultipleFilterItem("Exclusive2", "Exclusive2", true, group = "Multiple"),
            MultipleFilterItem("Coupon3", "Coupon3", false, group = "Multiple"),
        )

        multipleFilterContentView.setData(ArrayList(filterItems))
        return TabRender("Multiple", multipleFilterContentView)
    }

}
