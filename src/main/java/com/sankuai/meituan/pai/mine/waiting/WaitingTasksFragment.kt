/*
 * Shows the signed-in user's tasks that have not been submitted yet, as a filterable list with
 * pull-to-refresh, load-more paging, per-task submit or retry, long-press delete and a submit-all
 * action with a progress panel. The fragment is the view half of WaitingContract. User actions go
 * to the presenter, and the presenter answers through the show*, appendTasks and updateProgress
 * callbacks and a TasksStateListener. onCreate must create the presenter before onCreateView wires
 * listeners to it, and onActivityCreated loads data only after the views exist. The filter tab is
 * rebuilt on every load, and showTabs restores the last chosen filter by its display name.
 */
package com.sankuai.meituan.pai.mine.waiting

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.meituan.android.common.statistics.Statistics
import com.meituan.android.common.statistics.utils.AppUtil
import com.meituan.passport.UserCenter
import com.sankuai.meituan.pai.R
import com.sankuai.meituan.pai.base.BaseFragment
import com.sankuai.meituan.pai.base.Navigator
import com.sankuai.meituan.pai.base.widget.HandleCrashLinearLayoutManager
import com.sankuai.meituan.pai.camera.picedit.SweetPicEditActivity
import com.sankuai.meituan.pai.dao.SweetStreetOperate
import com.sankuai.meituan.pai.data.WhiteBoardUtils
import com.sankuai.meituan.pai.extension.gone
import com.sankuai.meituan.pai.extension.visible
import com.sankuai.meituan.pai.interfacepack.ObjectItemInterface
import com.sankuai.meituan.pai.login.LoginUtil
import com.sankuai.meituan.pai.mine.taskmanager.task.TaskProgressEntity
import com.sankuai.meituan.pai.model.NonSubTab
import com.sankuai.meituan.pai.model.UserTaskNonSubmit
import com.sankuai.meituan.pai.util.NetWorkUtils
import com.sankuai.meituan.pai.widget.swiperefreshview.SwipeRefreshView

import rx.functions.Action1

import tw.com.zaltalin.android.custom.widget.filter.base.FilterTabView
import tw.com.zaltalin.android.custom.widget.filter.base.OnFilterResultListener
import tw.com.zaltalin.android.custom.widget.filter.base.TabRender
import tw.com.zaltalin.android.custom.widget.filter.multiplefilter.MultipleFilterContentView
import tw.com.zaltalin.android.custom.widget.filter.multiplefilter.MultipleFilterItem

class WaitingTasksFragment : BaseFragment(), WaitingContract.View {

    private lateinit var presenter: WaitingContract.Presenter
    /**
     * Stays false on the first onResume, because onActivityCreated already loads the data; it is
     * armed after that, so each later resume reloads the current filter. onActivityResult clears
     * it again so that one resume skips the reload.
     */
    private var shouldReload: Boolean = false
    private lateinit var tabRenderType: TabRender
    private lateinit var filterTabView: FilterTabView
    private lateinit var swipeRefreshView: SwipeRefreshView
    private lateinit var contentRecyclerView: RecyclerView
    private lateinit var adapter: WaitingTasksAdapter
    private lateinit var filterContainer: LinearLayout
    private lateinit var submitAll: TextView
    private lateinit var headerContainer: RelativeLayout
    private lateinit var tasksCount: TextView
    private lateinit var progressContainer: LinearLayout
    private lateinit var progressLoading: ProgressBar
    private lateinit var progressTotalCount: TextView
    private lateinit var progressCancelButton: TextView
    private lateinit var progressCloseButton: ImageView
    /**
     * Sent with the SweetPicEditActivity launch and matched in onActivityResult to tell that
     * editor's results apart.
     */
    private val requestCode = 201
    /**
     * Holds the display name of the chosen filter item, not its value, because showTabs matches it
     * against tab names when it rebuilds the items.
     */
    private var selectedFilterValue: String? = null
    // 用于标识筛选分组的常量
    private val filterResultGroupKey: String = "filterResultGroupType"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onCreate runs after attach, so the context is present here; the presenter needs it
        // before onCreateView registers listeners on it.
        val context = context!!
        presenter = WaitingTasksPresenter(context, this)
        // 收到删除任务的消息后，刷新待提交界面的ui和数据
        val sub = WhiteBoardUtils.subscribeDeleteTaskMessage(Action1<Int> {
            presenter.loadFilteredData()
        })
        addSubscription(sub)
    }


    override fun onResume() {
        super.onResume()
        // On the first resume only the flag is armed; every later resume, for example after
        // returning from another screen, reloads the list under the current filter.
        if (shouldReload) {
            presenter.loadFilteredData()
        }
        if (!shouldReload) {
            shouldReload = true
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_waiting_tasks, container, false)
        this.filterContainer = v.findViewById(R.id.filter_tab_view_container)
        // This call also assigns filterTabView and tabRenderType, which showTabs and the filter
        // listener depend on; loadTasksIfLoggedIn later replaces this view with a fresh one.
        filterContainer.addView(createFilterTabView())
        swipeRefreshView = v.findViewById(R.id.submitted_tasks_swipe_refresh_view)

        swipeRefreshView.setOnRefreshListener({ presenter.reload() })
        swipeRefreshView.setRetryOnClickListener({
            // The retry path shows the loading indicator itself, since no swipe spinner is
            // running; hideLoading clears both.
            showLoading()
            presenter.reload()
        })
        swipeRefreshView.setLoginOnClickListener({
            Navigator.gotoLogin(activity!!)
        })
        contentRecyclerView = swipeRefreshView.recyclerView

        // Set up list.
        val layoutManager = HandleCrashLinearLayoutManager(activity!!)
        contentRecyclerView.layoutManager = layoutManager
        adapter = WaitingTasksAdapter(activity!!)
        contentRecyclerView.adapter = adapter

        // Set up load more.
        contentRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Paging starts only once scrolling settles, so a fling does not fire several
                    // requests.
                    val lm = contentRecyclerView.layoutManager as LinearLayoutManager
                    val lastVisibleItem = lm.findLastVisibleItemPosition()

                    // All three checks must hold: rows are attached, the last item is visible, and
                    // the list is longer than the attached rows. With 20 items, 8 attached and
                    // last visible position 19, presenter.start() fetches more; with 5 items that
                    // all fit, 5 > 5 is false and nothing loads.
                    if (lm.childCount > 0
                            && lastVisibleItem >= lm.itemCount - 1 && lm.itemCount > lm.childCount
                            ) {
                        presenter.start()
                    }
                }
            }
        })

        headerContainer = v.findViewById(R.id.header_root_container)
        // Kept hidden until showTasks finds at least one task, and hidden again on an empty or
        // error result.
        headerContainer.gone()
        tasksCount = v.findViewById(R.id.header_tasks_count)
        submitAll = v.findViewById(R.id.header_submit_all)
        submitAll.setOnClickListener {
            // Off Wi-Fi, submit-all waits for the confirm dialog, and both the submission and the
            // click tracking happen only on confirm; on Wi-Fi both run at once.
            if (!NetWorkUtils.isWifiConnected(context)) {
                showConfirmDialog(getString(R.string.waiting_submit_confirm_title),
                        getString(R.string.waiting_submit_confirm_content),
                        getString(R.string.waiting_submit_confirm_ok), object: ObjectItemInterface<Any?>{
                    override fun deleteAfterConfirm(item: Any?) {
                        prepareSubmitAll()
                        // 点击一键提交
                        trackClick("b_45icmi8d","",1)
                    }
                })

            } else {
                prepareSubmitAll()
                // 点击一键提交
                trackClick("b_45icmi8d","",1)
            }
        }

        // Routes the presenter's events: overall counts drive the progress panel, and per-task
        // changes go straight to the matching adapter row.
        presenter.addStateListener(object : WaitingContract.TasksStateListener {
            override fun onProgressChanged(total: Int, success: Int, failed: Int, finished: Boolean) {
                updateProgress(total, success, failed, finished)
            }

            override fun onTaskStateChanged(taskId: Int, state: TaskProgressEntity) {
                adapter.updateTaskState(taskId, state)
            }
        })

        adapter.setActionListener(object : WaitingTasksAdapter.TaskActionListener {
            override fun onEditClick(task: UserTaskNonSubmit, isRetry: Boolean) {
                // Single-task submit or retry follows the same Wi-Fi gate as submit-all.
                if (!NetWorkUtils.isWifiConnected(context)) {
                    showConfirmDialog(getString(R.string.waiting_submit_confirm_title),
                            getString(R.string.waiting_submit_confirm_content),
                            getString(R.string.waiting_submit_confirm_ok), object: ObjectItemInterface<Any?>{
                        override fun deleteAfterConfirm(item: Any?) {
                            doSubmit(task, isRetry)
                        }
                    })

                } else {
                    doSubmit(task, isRetry)
                }
            }

            override fun onTaskClick(task: UserTaskNonSubmit) {
                // 检查图片是否是赞过的图片
                if (isNotLovedCheck(task)) {
                    // 提示只能使用该手机进入
                    Toast.makeText(context, "图片缺失，请确认使用拍摄任务的手机进行提交", Toast.LENGTH_SHORT).show()
                    return
                }

                // The editor is opened only when the task has local loved pictures; its result
                // comes back to onActivityResult under requestCode, and codes 300 and 600 are
                // handled there.
                val action = Intent()
                action.setClass(context, SweetPicEditActivity::class.java)
                action.putExtra("taskid", task.taskId)
                action.putExtra("usertaskid", task.userTaskId)
                action.putExtra("tag_comefrom", 1)
                startActivityForResult(action, requestCode)
            }

            override fun onTaskLongPress(task: UserTaskNonSubmit) {
                // Looks up this single task's progress entry by userTaskId; the delete
                // confirmation is offered for any status other than 2, and confirming hands the
                // task to presenter.selectTask.
                val taskProgressEntity = presenter.getTaskStates(listOf(task)).get(task.userTaskId) as TaskProgressEntity
                if (taskProgressEntity.status != 2) {
                    showConfirmDialog("",
                            getString(R.string.waiting_delete_task_confirm_hint),
                            getString(R.string.waiting_delete_task_confirm_button),
                            object : ObjectItemInterface<Any?> {
                                override fun deleteAfterConfirm(item: Any?) {
                                    presenter.selectTask(task)
                                }
                            })
                }
                // 不同的任务，不同的勾尖
                val nova = when(task.taskType) {
                    2 -> {
                        "b_jkch3ytf"
                    }
                    3 -> {
                        "b_rpp8eahg"
                    }
                    else -> {
                        "b_6exg6k1f"
                    }
                }

                trackClick(nova,task.userTaskId.toString(),task.taskType)
            }

            private fun doSubmit(task: UserTaskNonSubmit, isRetry: Boolean) {
                // A single task uses the same presenter.loadTasks entry point as submit-all, only
                // with a one-element list.
                presenter.loadTasks(listOf(task))
                submitTask(task, isRetry)
            }

            private fun submitTask(task: UserTaskNonSubmit, isRetry: Boolean) {
                // 点击 "提交"或者"重试"按钮的勾尖
                val nova = when(task.taskType){
                    2 -> {
                        if(isRetry){
                            "b_6233zfdw"
                        }else{
                            "b_xn54er05"
                        }
                    }
                    3 -> {
                        if (isRetry) {
                            "b_0wwqftdr"
                        } else {
                            "b_pye3zrxv"
                        }
                    }
                    else -> {
                        if(isRetry){
                            "b_11h80a25"
                        }else{
                            "b_tjz5qk8r"
                        }
                    }
                }

                trackClick(nova,task.userTaskId.toString(),task.taskType)
            }
        })

        progressContainer = v.findViewById(R.id.progress_container)
        progressLoading = v.findViewById(R.id.progress_loading)
        progressTotalCount = v.findViewById(R.id.progress_information)

        progressCancelButton = v.findViewById(R.id.progress_cancel_button)
        // The dialog quotes presenter.taskCount, and only a confirm calls presenter.stop(); the
        // cancel button is visible only while an upload is running.
        progressCancelButton.setOnClickListener {
    showConfirmCancelDialog(getString(R.string.waiting_cancel_title),
        getString(R.string.waiting_cancel_content,
                presenter.taskCount.toString()),getString(R.string.waiting_cancel_ok),
            getString(R.string.waiting_cancel_not_ok), object : ObjectItemInterface<Any?> {
        override fun deleteAfterConfirm(item: Any?) {
            presenter.stop()
        }
    })
        }
        progressCloseButton = v.findViewById(R.id.progress_close_button)
        // Only hides the panel; updateProgress makes this button visible once a run has finished.
        progressCloseButton.setOnClickListener {
            progressContainer.gone()
        }

        return v
    }

    /**
     * 点击事件
     * @param nova String 打点的事件id
     * @param resId String 关联的业务id
     * @param taskType Int 任务类型
     */
    private fun trackClick(nova:String,resId:String,taskType:Int){
        // Returns the key that ties the click to this fragment's page for the statistics channel.
        val pageInfoKey = AppUtil.generatePageInfoKey(this)
        var bid:MutableMap<String,String>? = null
        // An empty resId, as the submit-all click passes, sends no extra map. Otherwise the key
        // depends on taskType: for taskType 3 and resId "42" the map is {"taskid": "42"}. Both
        // task callers pass userTaskId as resId.
        if(resId.isNotEmpty()){
            bid = hashMapOf()
            val key = when (taskType) {
                2 -> {
                    "raw_poi_id"
                }
                3 -> {
                    "taskid"
                }
                else -> {
                    "usertaskid"
                }
            }
            bid.put(key,resId)
        }
        // Uses the same channel and page id as the page view reported in onHiddenChanged.
        Statistics.getChannel("dianping_nova").writeModelClick(pageInfoKey,nova,bid,"c_mbv4ohfz")
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Loads at once if a user is already signed in, and again on each login event, unless by
        // then the activity is gone, finishing or the fragment is detached.
        loadTasksIfLoggedIn()
        subscribeLoginEvent(Action1<UserCenter.LoginEvent> {
            val activity = activity
            if (activity == null || activity.isFinishing || isDetached) {
                return@Action1
            }
            loadTasksIfLoggedIn()
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Result 300 carries the id in the "taskId" extra; a missing intent or the -1 default does
        // nothing. Otherwise the row is removed locally and the next onResume skips its reload.
        if (requestCode == this.requestCode && resultCode == 300) {
            if (data == null) return

            val userTaskId = data.getLongExtra("taskId", -1)
            if (userTaskId == -1L) return

            shouldReload = false

            adapter.removeTaskById(userTaskId.toInt())
        } else if (requestCode == this.requestCode && resultCode == 600) {
            // Result 600 keeps the current rows and only recomputes their prices and commit states
            // before redrawing.
            adapter.updatePrices()
            adapter.loadCommitStates()
            adapter.notifyDataSetChanged()
        }
    }

    //当页面被隐藏或显示时
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            //当页面变为可见时，上报页面浏览
            val pageInfo = AppUtil.generatePageInfoKey(this)
            val bid = HashMap<String, Any>()
            Statistics.getChannel("dianping_nova").writePageView(pageInfo,"c_mbv4ohfz",bid)
        }
    }

    override fun showLoading() {
        showProgress()
    }

    override fun hideLoading() {
        hideProgress()
        // Also stops the pull-to-refresh spinner, so refresh, retry and filter loads all end in
        // the same state.
        swipeRefreshView.swipeRefreshLayout.isRefreshing = false
    }

    override fun showTasks(tasks: Array<UserTaskNonSubmit>) {
        hideLoading()

        // Replaces the whole list; with 3 tasks the header shows "3", and with none the empty view
        // replaces the header.
        updateAdapter(tasks, true)

        if (adapter.dataSet.size == 0) {
            swipeRefreshView.showEmptyView()
            headerContainer.gone()
        } else {
            swipeRefreshView.showContentView()
            headerContainer.visible()
            tasksCount.text = adapter.dataSet.size.toString()
        }
    }

    override fun showRetry() {

    }

    override fun showToast(errorMsg: String) {
        hideLoading()

        // Any load error swaps the list for the error view, whose retry button runs
        // presenter.reload().
        swipeRefreshView.showErrorView()
        headerContainer.gone()
    }

    override fun appendTasks(tasks: Array<UserTaskNonSubmit>) {
        // Appends a page from load-more, then recomputes states for the whole list.
        updateAdapter(tasks, false)
    }

    override fun showTabs(tabs: Array<NonSubTab>) {
        // Builds an ordered map of display name to value: the "all" entry mapped to
        // presenter.defaultFilter first, then each tab as name to tabId. A duplicate name
        // overwrites the value but keeps its first position. An empty tab array leaves the filter
        // as it was.
        if (tabs.isNotEmpty()) {
            val existingFilterItems = LinkedHashMap<String, String>()
            existingFilterItems.put(getString(R.string.filter_tab_type_item_all), presenter.defaultFilter)
            for (tabItem in tabs) {
                existingFilterItems.put(tabItem.tabName, tabItem.tabId.toString())
            }

            val selectedItems = LinkedHashMap<String, Boolean>()
            // Reselects the previously chosen name if it still exists, otherwise "all". With tabs
            // A(5) and B(7) and "B" chosen before, the items are all, A and B, with B selected and
            // shown as the title.
            if (!selectedFilterValue.isNullOrEmpty() && existingFilterItems.containsKey(selectedFilterValue!!)) {
                selectedItems.put(selectedFilterValue!!, true)
                tabRenderType.tabTitle = selectedFilterValue!!
                filterTabView.rebuildTabs()
            } else {
                selectedItems.put(getString(R.string.filter_tab_type_item_all), true)
                tabRenderType.tabTitle = getString(R.string.filter_tab_type_item_all)
                filterTabView.rebuildTabs()
            }

            updateFilterItems(existingFilterItems, selectedItems)
        }
    }

    override fun showEmpty() {
        // Hides the progress panel and refreshes every row from the presenter's current task
        // states.
        progressContainer.gone()

        val dataSet = adapter.dataSet
        val taskStates = presenter.getTaskStates(dataSet)
        adapter.updateStates(taskStates)
    }

    override fun showTaskDetail(task: UserTaskNonSubmit) {
        // Removes the row by userTaskId; when that empties the list, the presenter is asked for
        // the current filter's data again.
        adapter.removeTask(task.userTaskId)

        if (adapter.dataSet.size == 0) {
            presenter.loadFilteredData()
        }
    }

    override fun showSubmitResult(task: UserTaskNonSubmit, result: String?) {
        val message = if (result.isNullOrEmpty()) getString(R.string.waiting_delete_task_failed) else result
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
    }

    override fun updateProgress(total: Int, success: Int, failed: Int, finished: Boolean) {
        // getString and view updates need an attached fragment, so progress events that arrive
        // while it is removing or detached are dropped.
        if (!isRemoving && !isDetached && isAdded) {
            // The run is done when every task has a result or the presenter says it finished. With
            // total 5, success 3 and failed 2, the mixed-result text is shown; 0 and 0 fall
            // through to the no-tasks text.
            if (success + failed == total || finished) {
                progressContainer.visible()
                progressLoading.gone()

                if (success > 0 && failed > 0) {
                    progressTotalCount.text = getString(R.string.waiting_submit_upload_result,
                            success.toString(),
                            failed.toString())
                } else if (success > 0 && failed == 0) {
                    progressTotalCount.text = getString(R.string.waiting_submit_upload_result_only_success,
                            success.toString())
                } else if (success == 0 && failed > 0) {
                    progressTotalCount.text = getString(R.string.waiting_submit_upload_result_only_failed,
                            failed.toString())
                } else {
                    progressTotalCount.text = getString(R.string.waiting_submit_upload_result_no_tasks)
                }

                // Updates the UI back.
                submitAll.isEnabled = true
                filterContainer.isEnabled = true

                progressCancelButton.gone()
                progressCloseButton.visible()
                presenter.loadFilteredData()
            } else {
                progressContainer.visible()
                progressLoading.visible()
                // Shows the position of the task now uploading: with total 5, success 1 and failed
                // 1 it reads 3 of 5.
                progressTotalCount.text = getString(R.string.waiting_submit_tasks_count, (success + failed + 1).toString(), total.toString())

                progressCancelButton.visible()
                progressCloseButton.gone()
            }
        }
    }

    private fun createFilterTabView(): FilterTabView {
        // Each call makes a new tab view and overwrites filterTabView and tabRenderType, so later
        // title changes and rebuildTabs act on the view most recently added to filterContainer.
        filterTabView = FilterTabView(context!!)

        tabRenderType = createTabRender()
        val renderList = mutableListOf<TabRender>()
        renderList.add(tabRenderType)
        filterTabView.setRender(renderList)

        filterTabView.setOnFilterResultListener(object : OnFilterResultListener {
            override fun onFilterResult(result: Any?, mKey: String) {
                if (mKey == filterResultGroupKey) {
                    // Only the first element of the result is used. The title and
                    // selectedFilterValue change only when its display name is non-empty, but the
                    // load always runs. A missing item or value loads with null.
                    if (result is ArrayList<*> && result.isNotEmpty()) {
                        val item = result[0] as? MultipleFilterItem
                        if (item != null && !TextUtils.isEmpty(item.displayName)) {
                            tabRenderType.tabTitle = item.displayName
                            selectedFilterValue = item.displayName
                            filterTabView.rebuildTabs()
                        }

                        showLoading()
                        presenter.loadFilteredData(item?.value?.toString())
                    }
                }
            }
        })

        return filterTabView
    }

    private fun createTabRender(): TabRender {
        // Starts with no items; showTabs fills them in through updateFilterItems once the
        // presenter sends tabs.
        return buildTabRender(getString(R.string.filter_tab_type_title), filterResultGroupKey, mapOf(), mapOf())
    }

    private fun updateFilterItems(filterItems: Map<String, String>, selectedItems: Map<String, Boolean>) {
        // Each entry becomes an item with the map key as its display name and the map value as its
        // value; a name missing from selectedItems counts as not selected.
        val multipleFilterItems = mutableListOf<MultipleFilterItem>()
        for ((key, value) in filterItems.entries) {
            val selected = selectedItems[key] ?: false
            multipleFilterItems.add(MultipleFilterItem(key, value, true, selected = selected))
        }
        tabRenderType.filterView.setData(multipleFilterItems)
    }

    private fun buildTabRender(title: String, groupId: String, filterItems: Map<String, String>, selectedItems: Map<String, Boolean>): TabRender {
        // Uses the same key, value and selection mapping as updateFilterItems, applied to a new
        // content view that the returned TabRender wraps.
        val multipleFilterContentView = MultipleFilterContentView(context!!, groupId, false)
        val multipleFilterItems = mutableListOf<MultipleFilterItem>()
        filterItems.entries.forEach {
            val selected = selectedItems[it.key] ?: false
            multipleFilterItems.add(MultipleFilterItem(it.key, it.value, true, selected = selected))
        }
        multipleFilterContentView.setData(multipleFilterItems)
        return TabRender(title, multipleFilterContentView)
    }

    private fun loadTasksIfLoggedIn() {
        val context = context!!
        val loginUtil = LoginUtil.getInstance(context.applicationContext)
        // Signed out, only the login view is shown. Signed in, the presenter's filter is reset and
        // the tab view is rebuilt before reload. selectedFilterValue is kept, so showTabs can
        // select that name again if it still exists.
        if (!loginUtil.isLogin()) {
            swipeRefreshView.showLoginView()
        } else {
            presenter.resetFilter()
            // 重新设置选项
            filterContainer.removeAllViews()
            filterContainer.addView(createFilterTabView())

            presenter.reload()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun isNotLovedCheck(task: UserTaskNonSubmit): Boolean {
        val streetList = SweetStreetOperate.queryLove(task.taskId)
        // True when the local store has no loved-picture record for the taskId, whether the query
        // returns null or an empty list.
        return streetList == null || streetList.size <= 0
    }

    private fun updateAdapter(tasks: Array<UserTaskNonSubmit>, replace: Boolean) {
        // Items are set first, so that commit states, prices and progress states are computed over
        // the new dataSet, including appended rows, before one full redraw.
        if (replace) {
            adapter.items = tasks
        } else {
            adapter.addItems(tasks)
        }

        adapter.loadCommitStates()
        adapter.updatePrices()

        adapter.updateStates(presenter.getTaskStates(adapter.dataSet))

        adapter.notifyDataSetChanged()
    }

    private fun prepareSubmitAll() {
        // These stay disabled until updateProgress sees the run finish.
        submitAll.isEnabled = false
        filterContainer.isEnabled = false

        val taskIds = mutableListOf<Int>()
        val userTaskIds = mutableListOf<Int>()
        // A copy is taken on the UI thread, so the background thread never reads the adapter's
        // list while it changes.
        val tasksSnapshot = adapter.dataSet.toList()
        for (it in tasksSnapshot) {
            taskIds.add(it.taskId)
            userTaskIds.add(it.userTaskId)
        }

        // The per-task queryCheckIsCommit lookups run on a plain background thread, not the UI
        // thread.
        Thread(Runnable {
            val isTask3Commit = SparseArray<Boolean>()

            // taskIds and userTaskIds come from the same snapshot in the same order, so index i
            // pairs a taskId's commit state with its userTaskId.
            for ((index, it) in taskIds.withIndex()) {
                val commitState = SweetStreetOperate.queryCheckIsCommit(it.toLong())
                if (index < userTaskIds.size) {
                    isTask3Commit.put(userTaskIds[index], commitState)
                }
            }

            val tasksReadyToSubmit = ArrayList<UserTaskNonSubmit>()
            // A task goes forward only when pedingStatus is not 0, and either it is not type 3 or
            // its commit state is true. A type 3 task with no stored state reads null, so it is
            // left out. A type 2 task with pedingStatus 1 is included, and any task with
            // pedingStatus 0 is not.
            for (it in tasksSnapshot) {
                val isNotTask3 = it.taskType != 3
                val isTask3Committed = it.taskType == 3 && isTask3Commit[it.userTaskId] == true
                val isLocalCached = it.pedingStatus != 0
                // 不是任务3或者已经提交过了的需要重新提交
                if (isLocalCached && (isNotTask3 || isTask3Committed)) {
                    tasksReadyToSubmit.add(it)
                }
            }

            // The presenter is called back on the UI thread. If the activity is gone by then, the
            // call is skipped.
            activity?.runOnUiThread { presenter.loadTasks(tasksReadyToSubmit) }
        }).start()
    }
}
