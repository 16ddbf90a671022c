/*
 * Shows the signed-in user's submitted tasks in a pull-to-refresh list with sticky date headers, a
 * type tab, a status tab, and a date filter chosen in a separate screen. The fragment is the view
 * half of a presenter created in onCreate. Pulling, retrying, picking a filter, returning from the
 * date screen and scrolling to the end all become presenter calls, and the presenter answers
 * through showTasks, appendTasks, showExtraInfo, showTabs and showError. The date filter lives in
 * dateType, dateMonth, startTime and endTime: "1" goes with dateMonth, "2" with startTime/endTime,
 * and null means no date filter, which changes both the empty page and how header incomes are
 * filled. reloadFilters clears that state and rebuilds the tab bar at start and after each login
 * event.
 */
package com.sankuai.meituan.pai.mine.submitted

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.meituan.android.common.statistics.Statistics
import com.meituan.android.common.statistics.utils.AppUtil
import com.meituan.passport.UserCenter
import com.sankuai.meituan.pai.R
import com.sankuai.meituan.pai.base.BaseFragment
import com.sankuai.meituan.pai.base.Navigator
import com.sankuai.meituan.pai.base.widget.HandleCrashLinearLayoutManager
import com.sankuai.meituan.pai.login.LoginUtil
import com.sankuai.meituan.pai.mine.dateselector.DateSelectActivity
import com.sankuai.meituan.pai.model.NonSubTab
import com.sankuai.meituan.pai.model.TaskSubmittedMathRes
import com.sankuai.meituan.pai.model.UserTaskSubmited
import com.sankuai.meituan.pai.widget.swiperefreshview.SwipeRefreshView
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersTouchListener

import rx.functions.Action1

import tw.com.zaltalin.android.custom.widget.filter.base.FilterTabView
import tw.com.zaltalin.android.custom.widget.filter.base.OnFilterResultListener
import tw.com.zaltalin.android.custom.widget.filter.base.TabRender
import tw.com.zaltalin.android.custom.widget.filter.multiplefilter.MultipleFilterContentView
import tw.com.zaltalin.android.custom.widget.filter.multiplefilter.MultipleFilterItem

class SubmittedTasksFragment : BaseFragment(), SubmittedContract.View {

    /**
     * Assigned in onCreate; every listener and callback below dereferences it, so none may run
     * before onCreate.
     */
    lateinit private var presenter: SubmittedContract.Presenter
    lateinit private var filterContainer: LinearLayout
    lateinit private var filterTabView: FilterTabView
    /**
     * Kept as a field so showTabs can later fill this tab's items and change its title; the status
     * tab's render stays local to createFilterTabView.
     */
    lateinit private var tabRenderType: TabRender
    lateinit private var swipeRefreshView: SwipeRefreshView
    lateinit private var contentRecyclerView: RecyclerView
    lateinit private var adapter: SubmittedTasksAdapter
    lateinit private var headersDecor: StickyRecyclerHeadersDecoration
    lateinit private var dateEmptyText: TextView

    /**
     * Holds the display name, not the id, of the chosen type item; showTabs matches it against the
     * new tab names to keep the selection, and reloadFilters does not clear it.
     */
    private var selectedType: String? = null

    /**
     * Stored as a string ("1" or "2") even though the date screen returns an int extra; compared
     * as a string throughout.
     */
    private var dateType: String? = null
    private var dateMonth: String? = null
    private var startTime: String? = null
    private var endTime: String? = null

    /**
     * Passed to each MultipleFilterContentView as its group key and compared in onFilterResult to
     * tell which tab produced a result.
     */
    private val filterGroupTypeKey = "filterResultGroupType"
    private val filterGroupStatusKey = "filterResultGroupStatus"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // context!! throws if the fragment is not attached yet.
        presenter = SubmittedPresenter(context!!, this)
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_submitted_tasks, container, false)

        // setup tabs
        filterContainer = view.findViewById<LinearLayout>(R.id.filter_tab_view_container)
        // The same container is emptied and refilled by reloadFilters, so the tab bar built here
        // is replaced once the user is logged in.
        filterContainer.addView(createFilterTabView())

        // init recycler view and swipe refresh view
        swipeRefreshView = view.findViewById<SwipeRefreshView>(R.id.submitted_tasks_swipe_refresh_view)
        swipeRefreshView.setOnRefreshListener(object: SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                presenter.refreshTasks()
            }
        })
        swipeRefreshView.setRetryOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // Retry comes from the error page, which has no pull spinner, so the loading state
                // is shown explicitly; hideLoading clears both.
                showLoading()
                presenter.refreshTasks()
            }
        })
        swipeRefreshView.setLoginOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                Navigator.startLogin(activity!!)
            }
        })

        // The recycler is owned by SwipeRefreshView; it is configured here instead of being
        // inflated by this fragment.
        contentRecyclerView = swipeRefreshView.recyclerView
        contentRecyclerView.layoutManager = HandleCrashLinearLayoutManager(activity)
        adapter = SubmittedTasksAdapter(activity!!)
        contentRecyclerView.adapter = adapter

        // custom view for empty page
        val dateSelectView: LinearLayout = inflater.inflate(R.layout.submitted_date_select_view, container, false) as LinearLayout
        // Full-size params so this view fills the SwipeRefreshView when showTasks picks it as the
        // empty page for a date-filtered result.
        dateSelectView.setLayoutParams(RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT))
        dateEmptyText = dateSelectView.findViewById(R.id.date_empty_hint)
        dateSelectView.findViewById<TextView>(R.id.date_empty_retry_button).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                showDateSelect()
            }
        })
        swipeRefreshView.setCustomView(dateSelectView)

        // add header decor
        headersDecor = StickyRecyclerHeadersDecoration(adapter)
        contentRecyclerView.addItemDecoration(headersDecor)
        val touchListener: StickyRecyclerHeadersTouchListener = StickyRecyclerHeadersTouchListener(contentRecyclerView, headersDecor)
        // Tapping a sticky header opens the date picker, the same as the retry button on the date
        // empty page.
        touchListener.setOnHeaderClickListener(object: StickyRecyclerHeadersTouchListener.OnHeaderClickListener {
            override fun onHeaderClick(header: View?, headerPosition: Int, headerId: Long) {
                showDateSelect()
            }
        })
        contentRecyclerView.addOnItemTouchListener(touchListener)

        contentRecyclerView.addOnScrollListener(object: RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val layoutManager = contentRecyclerView.layoutManager as LinearLayoutManager
                    val totalItemCount = layoutManager.itemCount
                    val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                    // Pages only when the list has children, the last visible position is the
                    // final item, and the list holds more items than are laid out. Example: 20
                    // items, 8 children, last visible 19 → loadMoreTasks; 5 items with 5 children
                    // → no call, so a list that fits one screen never pages.
                    if (layoutManager.childCount > 0 && lastVisibleItem >= totalItemCount - 1 && totalItemCount > layoutManager.childCount) {
                        presenter.loadMoreTasks()
                    }
                }
            }
        })

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Runs after onCreateView, so swipeRefreshView, adapter and filterContainer are already
        // set when reloadFilters touches them.
        reloadFilters()

        subscribeLoginEvent(object : Action1<Any> {
            override fun call(event: Any?) {
                onLoginEvent(event as UserCenter.LoginEvent?)
            }

            private fun onLoginEvent(event: UserCenter.LoginEvent?) {
                // The event can arrive after the host activity is finishing or the fragment is
                // detached; reloading then would touch views and context that are going away.
                if (activity != null && !activity!!.isFinishing && !isDetached) {
                    reloadFilters()
                }
            }
        })
    }

    /**
     * Result codes come from the date screen started by showDateSelect: 1 is a single month, 2 is
     * a start/end range, and 3 clears the date filter.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        if (resultCode == 1) {
            if (intent != null) {
                dateType = intent.getIntExtra("dateType", 1).toString()
                // Pads single-digit parts, e.g. "3-7" becomes "03-07", before the value is shown
                // in headers and sent to the presenter.
                dateMonth = formatDate(intent.getStringExtra("dateMonth"))

                // The header shows the new month at once, with income blank and count null, until
                // showExtraInfo supplies the figures for it.
                adapter.updateFilter(dateMonth ?: "", "", "", null)
                headersDecor.invalidateHeaders()

                showLoading()
                // For a month filter, the start and end arguments carry the presenter's default
                // value instead of null.
                presenter.loadTasks(dateType, dateMonth,
                        presenter.getDefaultValue(), presenter.getDefaultValue())
            }
        } else if (resultCode == 2) {
            if (intent != null) {
                dateType = intent.getIntExtra("dateType", 2).toString()
                startTime = formatDate(intent.getStringExtra("startTime"))
                endTime = formatDate(intent.getStringExtra("endTime"))

                // For a range, the header gets both ends, and loadTasks receives the default value
                // in the month slot.
                adapter.updateFilter(startTime ?: "", endTime ?: "", "", null)
                headersDecor.invalidateHeaders()

                showLoading()
                presenter.loadTasks(dateType, presenter.getDefaultValue(),
                        startTime, endTime)
            }
        } else if (resultCode == 3) {
            // Resetting dateType to null is what makes showTasks use the generic empty view and
            // showExtraInfo use the per-month path again.
            dateType = null
            dateMonth = null
            startTime = null
            endTime = null

            adapter.updateFilter("", "", "", null)
            headersDecor.invalidateHeaders()

            showLoading()
            presenter.loadTasks(presenter.getDefaultValue(), presenter.getDefaultValue(),
                    presenter.getDefaultValue(), presenter.getDefaultValue())
            presenter.refreshTasks()
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshes on every resume, so returning from other screens reloads the list under the
        // current filters.
        presenter.refreshTasks()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Records a page view each time the fragment becomes visible again after being hidden.
        if (!isHidden) {
            val bid = AppUtil.generatePageInfoKey(this)
            val writeLab = Statistics.getChannel("dianping_nova")
            writeLab.writePageView(bid, "c_p92bcu0s", HashMap<String, Any>())
        }
    }

    override fun showLoading() {
        showLoadingState()
    }

    override fun hideLoading() {
        hideLoadingState()
        // Also stops the pull-to-refresh spinner, so refresh, retry and error paths all end
        // through here.
        swipeRefreshView.getSwipeRefreshLayout().setRefreshing(false)
    }

    override fun showTasks(tasks: Array<UserTaskSubmited>) {
        hideLoading()
        if (tasks.isNullOrEmpty()) {
            // show empty page
            if (dateType == null) {
                swipeRefreshView.showEmptyView()
            } else {
                // Stays empty when the needed values are missing, e.g. type "2" with only
                // startTime set, so the hint text is blank.
                var tip = ""
                if (dateType == "1") {
                    if (!dateMonth.isNullOrEmpty()) {
                        tip = getString(R.string.data_date_empty, dateMonth)
                    }
                } else if (dateType == "2") {
                    if (!startTime.isNullOrEmpty() && !endTime.isNullOrEmpty()) {
                        // The range is shown as start and end joined by "-", the same separator
                        // formatDate uses inside each date.
                        tip = getString(R.string.data_date_empty, startTime + "-" + endTime)
                    }
                }
                dateEmptyText.setText(tip)
                swipeRefreshView.showCustomView()
            }
        } else {
            swipeRefreshView.showContentView()
            // setItems replaces the list; updateSelectedTabs then asks for month incomes for the
            // month keys now held in adapter.incomeList.
            adapter.setItems(tasks)
            adapter.notifyDataSetChanged()
            updateSelectedTabs()
        }
    }

    override fun showError(errorMsg: String) {
        hideLoading()
        swipeRefreshView.showErrorView()
    }

    override fun appendTasks(tasks: Array<UserTaskSubmited>) {
        // loadItems adds the page to the existing items; headers are invalidated because new items
        // can start new header groups.
        adapter.loadItems(tasks)
        adapter.notifyDataSetChanged()
        headersDecor.invalidateHeaders()
        updateSelectedTabs()
    }

    override fun showExtraInfo(extraInfo: TaskSubmittedMathRes) {
        val data = extraInfo.data
        if (extraInfo.isPresent && data != null) {
            if (dateType != null) {
                // With a date filter the header shows one summary: month type uses dateMonth with
                // an empty end, range type uses startTime/endTime, and only the first count, if
                // any, is shown.
                val startTime = if (dateType == "1") this@SubmittedTasksFragment.dateMonth else this@SubmittedTasksFragment.startTime
                val endTime = if (dateType == "1") "" else this@SubmittedTasksFragment.endTime
                val count = if (data.counts != null && data.counts.isNotEmpty()) data.counts[0] else null
                adapter.updateFilter(startTime ?: "", endTime ?: "", data.sumIncome, count)
            } else {
                // Without a date filter, values are assigned by position in the map's iteration
                // order, the same order updateSelectedTabs used to build the request. Example:
                // keys A, B and monthIncomes [x, y] give A=x, B=y. A size mismatch skips the whole
                // update.
                if (data.monthIncomes != null && data.monthIncomes.size == adapter.incomeList.size) {
                    for ((index, entry) in adapter.incomeList.entries.withIndex()) {
                        entry.setValue(data.monthIncomes[index])
                    }
                }
                if (data.counts != null && data.counts.size == adapter.taskCountList.size) {
                    for ((index, entry) in adapter.taskCountList.entries.withIndex()) {
                        entry.setValue(data.counts[index])
                    }
                }
            }
            headersDecor.invalidateHeaders()
            adapter.notifyDataSetChanged()
        }
    }

    override fun showTabs(tabs: Array<NonSubTab>) {
        if (!tabs.isNullOrEmpty()) {
            // LinkedHashMap keeps the "all" item first, mapped to the presenter's default value,
            // then the server tabs in order; a repeated tab name overwrites the earlier value.
            val itemNameValue = LinkedHashMap<String, String>()
            val allItem = getString(R.string.filter_tab_type_item_all)
            itemNameValue.put(allItem, presenter.getDefaultValue())
            for (tab in tabs) {
                itemNameValue.put(tab.tabName, tab.tabId.toString())
            }

            val itemNameSelect = LinkedHashMap<String, Boolean>()
            // Reselects the previous type by name only if that name still exists; otherwise "all"
            // is selected and becomes the tab title.
            if (!selectedType.isNullOrEmpty() && itemNameValue.containsKey(selectedType)) {
                itemNameSelect.put(selectedType as String, true)
                tabRenderType.tabTitle = selectedType as String
            } else {
                itemNameSelect.put(getString(R.string.filter_tab_type_item_all), true)
                tabRenderType.tabTitle = getString(R.string.filter_tab_type_item_all)
            }
            // Rebuilds the tab bar so the title change shows before the items are replaced.
            filterTabView.rebuildTabs()

            populateTabRender(itemNameValue, itemNameSelect)
        }
    }

    override fun onLoadComplete() {

    }

    /**
     * Also assigns filterTabView and tabRenderType as a side effect; tabs are ordered type first,
     * then status.
     */
    private fun createFilterTabView(): FilterTabView {
        filterTabView = FilterTabView(context!!)

        tabRenderType = createTypeTabRender()
        val tabRenderStatus = createStatusTabRender()

        val tabsRender = ArrayList<TabRender>()
        tabsRender.add(tabRenderType)
        tabsRender.add(tabRenderStatus)
        filterTabView.setRender(tabsRender)

        filterTabView.setOnFilterResultListener(object: OnFilterResultListener {
            override fun onFilterResult(o: Any?, resultGroup: String) {
                if (resultGroup == filterGroupTypeKey) {
                    // Only the first element of the result list is read.
                    if (o is ArrayList<*> && o.isNotEmpty()) {
                        val filterItem = o[0] as? MultipleFilterItem
                        if (filterItem != null && !TextUtils.isEmpty(filterItem.displayName)) {
                            tabRenderType.tabTitle = filterItem.displayName!!
                            selectedType = filterItem.displayName
                            filterTabView.rebuildTabs()
                        }
                        // The loading state and filterTasks run even when the item is missing or
                        // has no name, in which case the type value passed is null.
                        showLoading()
                        presenter.filterTasks(filterItem?.value?.toString())
                    }
                } else if (resultGroup == filterGroupStatusKey) {
                    if (o is ArrayList<*> && o.isNotEmpty()) {
                        val filterItem = o[0] as? MultipleFilterItem
                        if (filterItem != null && !TextUtils.isEmpty(filterItem.displayName)) {
                            // tabRenderStatus is the local from the enclosing function, captured
                            // by this listener.
                            tabRenderStatus.tabTitle = filterItem.displayName!!
                            filterTabView.rebuildTabs()
                        }
                        showLoading()
                        // Passed by name as status, while the type result above is passed
                        // positionally.
                        presenter.filterTasks(status = filterItem?.value?.toString())
                    }
                }
            }
        })

        return filterTabView
    }

    private fun createTypeTabRender(): TabRender {
        var tabTitle = getString(R.string.filter_tab_type_title)
        var groupkey = filterGroupTypeKey

        // The type tab starts with no items; showTabs fills it once the presenter delivers the tab
        // list.
        val itemNameValue = emptyMap<String, String>()
        val itemNameSelect = emptyMap<String, Boolean>()

        return createTabRender(tabTitle, groupkey, itemNameValue, itemNameSelect)
    }

    private fun createStatusTabRender(): TabRender {
        var tabTitle = getString(R.string.filter_tab_status_title)
        var groupkey = filterGroupStatusKey

        // The status values "1" to "4" go to the presenter through filterTasks; "all" sends the
        // presenter's default value.
        val itemNameValue = LinkedHashMap<String, String>()
        itemNameValue.put(getString(R.string.filter_tab_status_item_all), presenter.getDefaultValue())
        itemNameValue.put(getString(R.string.filter_tab_status_item_checking), "1")
        itemNameValue.put(getString(R.string.filter_tab_status_item_accept), "2")
        itemNameValue.put(getString(R.string.filter_tab_status_item_part_accept), "3")
        itemNameValue.put(getString(R.string.filter_tab_status_item_not_accept), "4")

        val itemNameSelect = LinkedHashMap<String, Boolean>()
        itemNameSelect.put(getString(R.string.filter_tab_status_item_all), true)

        return createTabRender(tabTitle, groupkey, itemNameValue, itemNameSelect)
    }

    /**
     * Builds items like createTabRender, but into the existing type tab view, so the tab keeps its
     * render and group key; a name missing from selectList is unselected.
     */
    private fun populateTabRender(valueList: Map<String, String>, selectList: Map<String, Boolean>) {
        val contentItems = ArrayList<MultipleFilterItem>()
        val tabFilterItems = valueList.entries

        for (filterItem in tabFilterItems) {
            var select = selectList.get(filterItem.key) ?: false
            contentItems.add(MultipleFilterItem(filterItem.key, filterItem.value, true, selected = select))
        }

        tabRenderType.filterView.setData(contentItems)
    }

    /**
     * Each value entry becomes a MultipleFilterItem whose selected flag comes from selectList,
     * defaulting to false.
     */
    private fun createTabRender(tabTitle: String, groupkey: String, valueList: Map<String, String>, selectList: Map<String, Boolean>): TabRender {
        val tabView = MultipleFilterContentView(context!!, groupkey, false)

        val contentItems = ArrayList<MultipleFilterItem>()
        val tabFilterItems = valueList.entries

        for (filterItem in tabFilterItems) {
            var select = selectList.get(filterItem.key) ?: false
            contentItems.add(MultipleFilterItem(filterItem.key, filterItem.value, true, selected = select))
        }
        tabView.setData(contentItems)

        val tabRender = TabRender(tabTitle, tabView)

        return tabRender
    }

    private fun reloadFilters() {
        // When not logged in, only the login view is shown; filter state, presenter and adapter
        // stay as they are.
        val loginUtil = LoginUtil.getInstance(context!!.applicationContext)
        if (!loginUtil.isLogin()) {
            swipeRefreshView.showLoginView()
        } else {
            dateType = null
            dateMonth = null
            startTime = null
            endTime = null

            // The presenter and adapter are reset before the tab bar is rebuilt and a refresh is
            // requested, so the refresh starts from cleared state.
            presenter.reset()
            adapter.reset()
            filterContainer.removeAllViews()
            filterContainer.addView(createFilterTabView())
            presenter.refreshTasks()
        }
    }

    private fun updateSelectedTabs() {
        // Joins the month keys with ";" in map order, e.g. keys m1, m2 give "m1;m2"; an empty map
        // sends no request.
        if (!adapter.incomeList.isEmpty()) {
            var months: String = ""
            for (entry in adapter.incomeList.entries) {
                if (!months.isEmpty()) {
                    months += ";"
                }
                months += entry.key
            }
            presenter.loadMonthIncome(months)
        }
    }

    private fun showDateSelect() {
        val intent = Intent()
        intent.setClass(activity!!, DateSelectActivity().javaClass)
        // The current filter is passed so the picker can start from it; the month or range extras
        // are added only for the matching type.
        intent.putExtra("dateType", dateType)
        if ("1" == dateType) {
            intent.putExtra("dateMonth", dateMonth)
        } else if ("2" == dateType) {
            intent.putExtra("startTime", startTime)
            intent.putExtra("endTime", endTime)
        }
        // Started through the activity with request code 1; the result codes handled in
        // onActivityResult decide what is reloaded.
        activity!!.startActivityForResult(intent, 1)
    }

    // pads single-digit parts of a "-" separated date with a leading zero
    private fun formatDate(orignal: String): String {
        // Null or empty input is returned unchanged.
        if (TextUtils.isEmpty(orignal)) {
            return orignal
        }
        var formated: String = ""
        var days = orignal.split("-")

        var daysTemp = ArrayList<String>()
        for ((index, day) in days.withIndex()) {
            var formatedDay = day
            val number = day.toIntOrNull()
            // Any part that parses to an int below 10 is rewritten from that int, so "007" becomes
            // "07"; non-numeric parts stay as they are.
            if (number != null && number < 10) {
                formatedDay = "0" + number
            }
            // Indexes arrive in ascending order, so this insert behaves as an append.
            daysTemp.add(index, formatedDay)
        }

        // Rejoins the parts with "-", e.g. "12-5" becomes "12-05".
        for ((i1, day) in daysTemp.withIndex()) {
            if (i1 != 0) {
                formated += "-"
            }
            formated += day
        }
        return formated
    }

    override fun onDestroyView() {
        // Only delegates to the superclass; no views or subscriptions are released here.
        super.onDestroyView()
    }
}
