/*
 * Shows a titled group of checkboxes in a flow layout, one for each item handed to setData, and
 * reports the checked items to the listener under resultGroup. Each checkbox carries its item as a
 * tag, and the shared click listener applies the exclusivity rules before dispatchResult collects
 * the checked tags. No result is sent until a listener is set, and setting one does not send the
 * current state.
 */
package tw.com.zaltalin.android.custom.widget.filter.multiplefilter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import com.sankuai.meituan.pai.R
import com.sankuai.meituan.pai.extension.gone
import com.sankuai.meituan.pai.extension.visible
import com.sankuai.meituan.pai.widget.filter.base.FlowLayout

import tw.com.zaltalin.android.custom.widget.filter.base.FilterContentView
import tw.com.zaltalin.android.custom.widget.filter.base.OnFilterResultListener

class MultipleFilterContentView(val context: Context, override val resultGroup: String, private val deselectable: Boolean = true) : FilterContentView {
    private val layoutInflater = LayoutInflater.from(context)

    /**
     * A null or empty title hides the title view. The initial value bypasses the setter, so the
     * view keeps its layout visibility until title is assigned.
     */
    var title: String? = ""
        set(value) {
            field = value
            this.refreshTitleVisibility()
        }

    private val rootView: View = layoutInflater.inflate(R.layout.filter_multiple_container, null, false)
    private val titleView: TextView = rootView.findViewById<TextView>(R.id.multipleFilterTitle)!!
    private val flowLayout: FlowLayout = rootView.findViewById<FlowLayout>(R.id.multipleFilterFlowContainer)!!

    private var items: ArrayList<MultipleFilterItem> = arrayListOf()
    private var resultListener: OnFilterResultListener? = null
    private var checkBoxes: ArrayList<CheckBox> = arrayListOf()
    /**
     * Shared by every checkbox. CheckBox toggles itself before calling the click listener, so
     * isChecked already holds the new state.
     */
    private val clickListener = View.OnClickListener {
        val isNewChecked = (it as CheckBox).isChecked
        // When deselection is not allowed, undo the uncheck
        if (!this.deselectable && !isNewChecked) {
            it.isChecked = true
            return@OnClickListener
        }
        val data = it.getTag(R.id.key_data)
        val item = data as? MultipleFilterItem
        // A checkbox without a MultipleFilterItem tag changes nothing and dispatches nothing.
        item ?: return@OnClickListener

        // Unchecking goes straight to dispatch. For example, with exclusive A and normal B, C: if
        // B and C are checked, checking A unchecks them and gives [A]; checking B next unchecks A
        // and gives [B].
        if (isNewChecked) {
            // An exclusive item clears all others; a normal item clears any exclusive one
            if (item.isExclusive()) {
                checkBoxes.forEach { checkBox ->
                    if (it != checkBox) {
                        checkBox.isChecked = false
                    }
                }
            } else {
                checkBoxes.forEach { checkBox ->
                    if (it != checkBox) {
                        val itemData = checkBox.getTag(R.id.key_data) as? MultipleFilterItem
                        if (itemData?.isExclusive() == true) {
                            checkBox.isChecked = false
                        }
                    }
                }
            }
        }
        dispatchResult()
    }

    override fun getView(): View {
        return rootView
    }

    private fun refreshTitleVisibility() {
        if (TextUtils.isEmpty(title)) {
            titleView.gone()
        } else {
            titleView.text = title
            titleView.visible()
        }
    }

    /**
     * Checked state starts from isSelected. Setting isChecked in code does not fire the click
     * listener, so rebuilding dispatches nothing.
     */
    private fun rebuildItems() {
        flowLayout.removeAllViews()
        checkBoxes.clear()
        items.forEachIndexed { _, it ->
            val view = layoutInflater.inflate(R.layout.filter_multiple_item, flowLayout, false) as CheckBox
            view.text = it.displayName
            view.isChecked = it.isSelected()
            view.setOnClickListener(clickListener)
            view.setTag(R.id.key_data, it)
            checkBoxes.add(view)
            flowLayout.addView(view)
        }
    }


    /**
     * Runs even when deselectable is false, and dispatches an empty list.
     */
    fun clearSelection() {
        this.checkBoxes.forEach {
            it.isChecked = false
        }
        this.dispatchResult()
    }


    /**
     * Results follow checkbox order, which is the order of items. Without a listener, nothing is
     * collected.
     */
    private fun dispatchResult() {
        this.resultListener?.let { resultListener ->
            val results = arrayListOf<MultipleFilterItem>()
            this.checkBoxes.forEach {
                if (it.isChecked) {
                    val dataItem = it.getTag(R.id.key_data)
                    if (dataItem is MultipleFilterItem) {
                        results.add(dataItem)
                    }
                }
            }
            resultListener.onFilterResult(results, this.resultGroup)
        }
    }

    /**
     * A null argument or one that is not an ArrayList is ignored, and the current items and
     * checkboxes stay.
     */
    override fun setData(data: Any?) {
        if (data as? ArrayList<MultipleFilterItem> != null) {
            this.items = (data as? ArrayList<MultipleFilterItem>)!!
            this.rebuildItems()
        }
    }

    override fun setOnFilterResultListener(listener: OnFilterResultListener) {
        this.resultListener = listener
    }
}
