/*
 * Lists a user's submitted tasks in a RecyclerView and groups them under sticky headers: one
 * header per year-month of each task's submit time, or one shared header while a filter is active.
 * The base adapter holds the items. loadItems then seeds the two header maps with a blank entry
 * per month key, and callers may fill those entries with income text and task counts. getHeaderId
 * decides which rows share a header, and bindHeader reads either the filter fields set by
 * updateFilter or the per-month maps. reset clears the items, the maps and the filter together.
 */
package com.sankuai.meituan.pai.mine.submitted

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.flexbox.FlexboxLayout
import com.meituan.android.base.ui.widget.TagsLayout
import com.sankuai.meituan.pai.R
import com.sankuai.meituan.pai.base.Navigator
import com.sankuai.meituan.pai.extension.gone
import com.sankuai.meituan.pai.extension.visible
import com.sankuai.meituan.pai.model.TaskSubmittedCount
import com.sankuai.meituan.pai.model.UserTaskSubmited
import com.sankuai.meituan.pai.util.TimeUtils
import com.sankuai.meituan.pai.widget.swiperefreshview.BaseRecyclerViewAdapter
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter

/**
 * Both the RecyclerView item callbacks and the sticky-header callbacks hand off to the public
 * create and bind methods below.
 */
class SubmittedTasksAdapter(val activity: Activity) : BaseRecyclerViewAdapter<UserTaskSubmited, SubmittedTasksAdapter.ItemViewHolder>(), StickyRecyclerHeadersAdapter<SubmittedTasksAdapter.HeaderHolder> {

    private val dateTimeFormat = "yyyy-MM-dd HH:mm:ss"
    private val monthFormat = "yyyyMM"
    /**
     * Becomes true once updateFilter receives any non-empty value. It switches header ids and
     * header binding from per-month grouping to the one shared filter header.
     */
    private var filtered = false
    private var startDate = ""
    private var endDate = ""
    private var income = ""
    private var submittedCount: TaskSubmittedCount? = null
    /**
     * Never reassigned here, so every row reports view type 0 and uses the single item layout.
     */
    private var itemViewType: Int = 0

    /**
     * Maps a month key (the "yyyy-MM" prefix from getHeaderDate) to estimated income text; an
     * empty value hides the header's income line.
     */
    var headerTexts: LinkedHashMap<String, String> = linkedMapOf()
    /**
     * Maps a month key to the counts shown in that header; a missing key hides the count row.
     */
    var headerCounts: LinkedHashMap<String, TaskSubmittedCount> = linkedMapOf()

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        bindItem(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return createItemViewHolder(parent, viewType)
    }

    override fun onBindHeaderViewHolder(holder: HeaderHolder?, position: Int) {
        bindHeader(holder, position)
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup?): HeaderHolder {
        return createHeaderHolder(parent)
    }

    /**
     * While filtered, every row returns 1, so all rows share one header. Otherwise the id is the
     * month key read as a number, and rows whose time can't be parsed all share -1.
     */
    override fun getHeaderId(position: Int): Long {
        return if (filtered) 1 else parseHeaderDateKey(position)
    }

    override fun getItemViewType(position: Int): Int {
        return itemViewType
    }

    fun createItemViewHolder(parent: ViewGroup, viewType: Int) : ItemViewHolder {
        return LayoutInflater.from(activity).inflate(R.layout.item_submitted_task, parent, false)
                .run {
                    ItemViewHolder(this)
                }
    }

    /**
     * Rows are recycled, so every view whose state depends on the item is set again on each bind;
     * a null item leaves the holder unchanged.
     */
    fun bindItem(holder: ItemViewHolder, position: Int) {
        val itemData: UserTaskSubmited? = getItem(position)
        if (itemData != null) {
            // The click opens the item's detailUrl through Navigator and does nothing when that
            // URL is empty.
            holder.rootContainer.setOnClickListener {
                if (!TextUtils.isEmpty(itemData.detailUrl)) {
                    Navigator.openUrl(activity, itemData.detailUrl)
                }
            }
            // Hidden first so a recycled row doesn't keep it showing; only audit status 1 with
            // task type 4 shows it again.
            holder.pkgPredict.visibility = View.GONE
            if (itemData.taskType == 4) {
                holder.poiName.text = itemData.taskName
            } else {
                holder.poiName.text = itemData.taskName
            }

            holder.reward.text = itemData.price

            // submitTime is formatted by TimeUtils and inserted into the submitted_time string
            // resource.
            val monthDayHoursMinutes = TimeUtils.getMonthDayHoursMinutes(itemData.submitTime)
            holder.submittedTime.text = activity.getString(R.string.submitted_time, monthDayHoursMinutes)

            // Status 1 shows the text label; statuses 2, 3 and 4 show an icon for passed, partly
            // passed and rejected instead.
            when (itemData.auditStatus) {
                1 -> {
                    holder.statusText.visible()
                    holder.statusImage.gone()
                    if (itemData.taskType == 4) {
                        holder.pkgPredict.visibility = View.VISIBLE
                    }
                }
                //2审核通过
                2 -> {
                    holder.statusText.gone()
                    holder.statusImage.visible()
                    holder.statusImage.setImageResource(R.mipmap.icon_accept)
                }
                //3部分通过
                3 -> {
                    holder.statusText.gone()
                    holder.statusImage.visible()
                    holder.statusImage.setImageResource(R.mipmap.icon_part_accept)
                }
                //4不通过
                4 -> {
                    holder.statusText.gone()
                    holder.statusImage.visible()
                    holder.statusImage.setImageResource(R.mipmap.icon_not_accept)
                }
                else -> {}
            }


            if (itemData.taskTags != null && itemData.taskTags.isNotEmpty()) {
                // Old tag views are removed first so a recycled row doesn't pile up tags from
                // earlier items.
                holder.tagsLayout.removeAllViews()
                holder.tagsLayout.visible()

                val inflater = LayoutInflater.from(activity)
                for (tag in itemData.taskTags) {
                    val tagView = inflater.inflate(R.layout.item_submitted_task_tag, holder.tagsLayout, false) as TextView
                    tagView.setText(tag.name)
                    holder.tagsLayout.addView(tagView)
                }
            } else {
                holder.tagsLayout.gone()
            }
        }
    }

    fun createHeaderHolder(group: ViewGroup?): HeaderHolder {
        return LayoutInflater.from(activity).inflate(R.layout.item_submitted_task_header, group, false)
                .run {
                    HeaderHolder(this)
                }
    }

    /**
     * The filtered header shows the chosen date range along with the filter's income and counts.
     * The per-month header looks up its income and counts by the row's month key.
     */
    fun bindHeader(holder: HeaderHolder?, position: Int) {
        if (filtered) {
            // With both dates set, the header_date range text is shown; with only a start date,
            // that date is shown alone; with no start date, the date text is not set here.
            if (startDate.isNotEmpty() && endDate.isNotEmpty()) {
                holder?.dateText?.text = activity.getString(R.string.header_date, startDate, endDate);
            } else if (startDate.isNotEmpty()) {
                holder?.dateText?.text = startDate;
            }
            bindHeaderIncome(holder, income)
            bindHeaderCounts(holder, submittedCount)
        } else {
            val headerDate = getHeaderDate(position)
            if (TextUtils.isEmpty(headerDate)) {
                // Rows without a readable month key get an empty key, so their header container is
                // hidden.
                holder?.rootContainer?.gone()
            } else {
                holder?.dateText?.text = headerDate;
            }
            bindHeaderIncome(holder, headerTexts.get(headerDate))
            bindHeaderCounts(holder, headerCounts.get(headerDate))
        }
    }

    /**
     * After the base class stores the items, each row's month key gets a default entry: "" for
     * income and TaskSubmittedCount(false) for counts. Keys already present keep their values, so
     * entries filled before a later loadItems call are preserved.
     */
    override fun loadItems(items: Array<UserTaskSubmited>) {
        super.loadItems(items)

        var index = 0
        for (item in dataSet) {
            val submitted = item as UserTaskSubmited
            val dateKey = getHeaderDate(index)
            if (!headerTexts.containsKey(dateKey)) {
                headerTexts.put(dateKey, "")
            }
            if (!headerCounts.containsKey(dateKey)) {
                headerCounts.put(dateKey, TaskSubmittedCount(false))
            }
            index++
        }
    }

    /**
     * The header maps are cleared along with the items because their keys come from the loaded
     * rows.
     */
    override fun clear() {
        super.clear()
        headerTexts.clear()
        headerCounts.clear()
    }

    /**
     * Unlike clear, this also drops the filter, so headers go back to per-month grouping.
     */
    fun reset() {
        clear()
        filtered = false
        startDate = ""
        endDate = ""
        income = ""
        submittedCount = null
    }

    /**
     * 更新筛选条件
     * @param startDate 可为空字符串
     * @param endDate 可为空字符串
     * @param income 预估收入
     * @param submittedCount 任务数，可空
     */
    fun updateFilter(startDate: String, endDate: String, income: String,
                     submittedCount: TaskSubmittedCount?) {
        this.startDate = startDate
        this.endDate = endDate
        this.income = income
        this.submittedCount = submittedCount
        // The filter is on if any field is set; all-empty strings together with null counts turn
        // it off.
        if (startDate.isEmpty() &&
                endDate.isEmpty() &&
                income.isEmpty() &&
                this@SubmittedTasksAdapter.submittedCount == null) {
            // empty
            this@SubmittedTasksAdapter.filtered = false
        } else {
            this@SubmittedTasksAdapter.filtered = true
        }
    }

    /**
     * Returns the "yyyy-MM" month prefix of the row's submitTime. It returns "" when the position
     * is past itemCount, the item is null, the time is blank, or the time's length differs from
     * dateTimeFormat (19). Example: a 19-character time passes the check, and substring(0, 6 + 1)
     * keeps its first 7 characters: year, dash and month.
     */
    private fun getHeaderDate(position: Int): String {
        if (position < itemCount) {
            val taskSubmitted = getItem(position) as UserTaskSubmited?
            if (taskSubmitted != null && taskSubmitted.submitTime != null
                    && !taskSubmitted.submitTime.isBlank()) {
                var submittedTime = taskSubmitted.submitTime
                if (submittedTime.length == dateTimeFormat.length) {
                    try {
                        // year and month part, e.g. "yyyy-MM"
                        return submittedTime.substring(0, monthFormat.length+1)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        return ""
    }

    /**
     * Removing the dash turns the 7-character month key into a 6-digit number; an empty or
     * non-numeric key yields -1.
     */
    private fun parseHeaderDateKey(position: Int): Long {
        val text = getHeaderDate(position).replace("-", "")
        return text.toLongOrNull() ?: -1
    }

    /**
     * Null or empty income hides the line; otherwise the income is formatted with header_income
     * and shown.
     */
    private fun bindHeaderIncome(holder: HeaderHolder?, income: String?) {
        if (income == null || income.isEmpty()) {
            holder?.rewardText?.gone()
        } else {
            holder?.rewardText?.text = activity.getString(R.string.header_income, income)
            holder?.rewardText?.visible()
        }
    }

    /**
     * Null counts hide the container. Otherwise four count views are appended in order (pending,
     * passed, partly passed, rejected), and only the first has no separator.
     */
    private fun bindHeaderCounts(holder: HeaderHolder?, count: TaskSubmittedCount?) {
        if (count == null) {
            holder?.taskCountContainer?.gone()

        } else {
            holder?.taskCountContainer?.addView(createTaskCountView(
                    R.string.submitted_task_count_pending,
                    count.pendingCount,
                    false))
            holder?.taskCountContainer?.addView(createTaskCountView(
                    R.string.submitted_task_count_accept,
                    count.passCount))
            holder?.taskCountContainer?.addView(createTaskCountView(
                    R.string.submitted_task_count_part_accept,
                    count.partialPassCount))
            holder?.taskCountContainer?.addView(createTaskCountView(
                    R.string.submitted_task_count_reject,
                    count.unpassCount))
            holder?.taskCountContainer?.visible()

        }
    }

    private fun createTaskCountView(textRes: Int, count: Int) : View {
        return createTaskCountView(textRes, count, true)
    }

    /**
     * Inflates one count cell, shows or hides its separator, and fills in the type label and the
     * number.
     */
    private fun createTaskCountView(textRes: Int, count: Int, showSeparator: Boolean) : View {
        val view = activity.layoutInflater.inflate(R.layout.item_submitted_task_header_task_count, null)
        val separator = view.findViewById(R.id.item_task_count_separator) as View
        if (showSeparator) {
            separator.visible()
        } else {
            separator.gone()
        }
        val typeText = view.findViewById(R.id.item_task_count_type) as TextView
        typeText.setText(textRes)
        val numberText = view.findViewById(R.id.item_task_count_number) as TextView
        numberText.setText(count.toString())
        return view
    }

    /**
     * Looks up each row's child views once when the holder is created; every later bind reuses
     * these references.
     */
    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var rootContainer: LinearLayout = itemView.findViewById(R.id.root_container) as LinearLayout
        var poiName: TextView = itemView.findViewById(R.id.poi_name) as TextView
        var pkgPredict: TextView = itemView.findViewById(R.id.pkg_predict) as TextView
        var reward: TextView = itemView.findViewById(R.id.reward) as TextView
        var tagsLayout: TagsLayout = itemView.findViewById(R.id.tags_layout) as TagsLayout
        var submittedTime: TextView = itemView.findViewById(R.id.submitted_time) as TextView
        var statusImage: ImageView = itemView.findViewById(R.id.submitted_status_image) as ImageView
        var statusText: TextView = itemView.findViewById(R.id.submitted_status_text) as TextView
    }

    /**
     * The header counterpart of ItemViewHolder; taskCountContainer is a FlexboxLayout that
     * receives the count cells.
     */
    class HeaderHolder(headerView: View) : RecyclerView.ViewHolder(headerView) {
        var rootContainer: LinearLayout = headerView.findViewById(R.id.submitted_header_root_container) as LinearLayout
        var rewardText: TextView = headerView.findViewById(R.id.header_reward) as TextView
        var dateText: TextView = headerView.findViewById(R.id.header_date) as TextView
        var taskCountContainer: FlexboxLayout = headerView.findViewById(R.id.header_task_count_container) as FlexboxLayout
    }
}
