/*
 * Shows a horizontal row of checkbox tabs, one per TabRender, and opens one shared full-width
 * popup under the row that holds the selected render's filter view. A tap on a tab calls showTab
 * when the tab becomes checked, which fills popupContent with a divider, the panel inside
 * tabContent and a tappable filler. A second tap, a tap on the filler or a touch outside closes
 * the popup, and the dismiss listener then unchecks every tab and turns each arrow down.
 * rebuildTabs keeps tabViewHolders in the same order as tabRenders, so a holder's position is its
 * render's index.
 */
package tw.com.zaltalin.android.custom.widget.filter.base

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import com.sankuai.meituan.pai.R

class FilterTabView constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private lateinit var inflater: LayoutInflater
    private var listener: OnFilterResultListener? = null
    /**
     * Created on first use by findCachedView. A null lookup is stored as null, so the next call
     * looks it up again.
     */
    private var viewCache: HashMap<Int, View?>? = null

    private var tabRenders: MutableList<TabRender> = ArrayList()
    private var tabViewHolders: ArrayList<ViewHolder> = ArrayList()

    /**
     * 下拉容器
     */
    private var popupWindow: PopupWindow? = null
    private val popupContent: LinearLayout = LinearLayout(context)
    private var anchorCheckBox: CheckBox? = null
    private var popupOffsetY: Int = 0
    private val tabContent: LinearLayout = LinearLayout(context)
    /**
     * Starts at -1, meaning no tab has been shown. It is not reset on dismiss; showTab only
     * compares it while the popup is showing.
     */
    private var selectedIndex: Int = -1
    private val tabClickListener = OnClickListener { v ->
        val holder = v.tag
        if (holder is ViewHolder) {
            // The CheckBox has already toggled when onClick runs. Example: tab 1 is open and the
            // user taps tab 2. Tab 2 is now checked, so showTab(2) swaps the content, and tab 1 is
            // unchecked by the else branch.
            for ((index, tabViewHolder) in tabViewHolders.withIndex()) {
                if (holder == tabViewHolder) {
                    //选择相应
                    if (tabViewHolder.checkBox?.isChecked == true) {
                        showTab(index)
                        updateArrowState(tabViewHolder, true)
                    } else {
                        //关闭
                        updateArrowState(tabViewHolder, false)
                        dismissPopup()
                    }
                } else {
                    tabViewHolder.checkBox?.isChecked = false
                    updateArrowState(tabViewHolder, false)
                }
            }
        }
    }

    init {
        initView(context, attrs)
    }

    private fun initView(context: Context, attrs: AttributeSet?) {
        inflater = LayoutInflater.from(context)
        orientation = HORIZONTAL
        gravity = Gravity.LEFT

        // 构建默认 Tab
        rebuildTabs()
    }

    private fun updateArrowState(holder: ViewHolder, isTabUp: Boolean) {
        if (isTabUp) {
            holder.arrowView?.setImageResource(R.mipmap.tab_arrow_up)
        } else {
            holder.arrowView?.setImageResource(R.mipmap.tab_arrow_down)
        }
    }

    private fun ensurePopup(index: Int) {
        // 以第一个 Tab 作为弹出位置的锚点
        anchorCheckBox = tabViewHolders[0].checkBox
        val location = IntArray(2)
        anchorCheckBox?.getLocationInWindow(location)
        // Example: the tab sits at window y 200 and is 120 px tall, so the popup starts at 320 and
        // is created with height screen minus 320.
        popupOffsetY = location[1] + (anchorCheckBox?.height ?: 0)
        // The size is fixed when the popup is created; later calls only update the offset.
        if (popupWindow == null) {
            popupWindow = PopupWindow(popupContent, resources.displayMetrics.widthPixels, resources.displayMetrics.heightPixels - popupOffsetY)
            popupWindow!!.setBackgroundDrawable(BitmapDrawable())
            popupWindow!!.isFocusable = true
            // With focus and outside touch enabled, a touch outside closes the popup and runs the
            // dismiss listener below.
            popupWindow!!.isOutsideTouchable = true
            popupWindow!!.setOnDismissListener {
                // 全部关闭
                for (holder in tabViewHolders) {
                    holder.checkBox?.isChecked = false
                    updateArrowState(holder, false)
                }
            }
        }
    }

    fun setRender(tabsRender: MutableList<TabRender>) {
        // Keeps the caller's list itself, so addTab later adds to that same list.
        this.tabRenders = tabsRender
        bindResultListener()
        rebuildTabs()
    }

    fun addTab(tabRender: TabRender) {
        this.tabRenders.add(tabRender)
        bindResultListener()
        rebuildTabs()
    }

    fun setOnFilterResultListener(listener: OnFilterResultListener) {
        this.listener = listener
        bindResultListener()
    }

    fun selectTab(index: Int) {
        showTab(index)
    }

    fun dismissPopup() {
        dismissPopupWindow()
    }

    fun rebuildTabs() {
        this.removeAllViews()
        tabViewHolders.clear()
        for (tabRender in tabRenders) {
            this.addView(createTabView(tabRender))
        }
        // Closes any popup that may still show a panel from the old renders.
        dismissPopup()
    }

    fun releasePopup() {
        if (popupWindow != null) {
            popupWindow!!.dismiss()
            // The next showTab builds a fresh popup through ensurePopup.
            popupWindow = null
        }
    }

    private fun bindResultListener() {
        if (listener != null) {
            for (tabRender in tabRenders) {
                tabRender.filterView.setOnFilterResultListener(listener!!)
            }
        }
    }

    private fun dismissPopupWindow() {
        popupWindow?.dismiss()
    }

    private fun showTab(index: Int) {
        if (index >= tabRenders.size || index < 0) {
            return
        }
        // Tapping the tab that is already open closes it instead of rebuilding.
        if (popupWindow != null && popupWindow!!.isShowing && selectedIndex == index) {
            dismissPopupWindow()
            return
        }

        ensurePopup(index)
        selectedIndex = index
        // Clearing both containers detaches the previous panel and tabContent first. Re-adding a
        // view that still has a parent would throw.
        popupContent.removeAllViews()
        tabContent.removeAllViews()

        popupContent.orientation = LinearLayout.VERTICAL
        tabContent.orientation = LinearLayout.VERTICAL
        tabContent.layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // 灰线
        val line = View(context)
        line.setBackgroundColor(context.resources.getColor(R.color.gray_eb))
        // About one dp of height rounded to whole pixels, e.g. density 2.75 gives 3 px.
        line.layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (resources.displayMetrics.density + 0.5f).toInt())
        popupContent.addView(line)

        // 加入 tabContent
        val panel = tabRenders[index].filterView
        tabContent.addView(panel.getView())
        // 加入弹科层
        popupContent.addView(tabContent)
        // 透明
        val alphaView = View(context)
        // Zero height with weight 1 makes this filler take all popup height left below the panel.
        alphaView.layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f)
        alphaView.alpha = 0.87f
        alphaView.setOnClickListener{
            dismissPopup()
        }
        popupContent.addView(alphaView)

        // When switching tabs while open, only the content changes and the position stays.
        if (!popupWindow!!.isShowing) {
            popupWindow?.showAtLocation(anchorCheckBox, Gravity.TOP or Gravity.START, 0, popupOffsetY)
        }
    }

    private fun createTabView(tabRender: TabRender): View {
        val view = inflater.inflate(R.layout.filter_tab, this, false)
        val checkBox = view.findViewById<View>(R.id.tabTitle) as CheckBox
        val arrowView = view.findViewById<View>(R.id.tabArrow) as ImageView
        val holder = ViewHolder()
        holder.checkBox = checkBox
        holder.arrowView = arrowView
        tabViewHolders.add(holder)
        // The holder tag lets tabClickListener find which tab was tapped.
        checkBox.tag = holder
        checkBox.text = tabRender.tabTitle
        checkBox.setOnClickListener(tabClickListener)
        return view
    }

    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    fun clearViewCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

    /**
     * No equals override, so the click listener compares holders by reference.
     */
    private inner class ViewHolder {
        var checkBox: CheckBox? = null
        var arrowView: ImageView? = null
    }
}
