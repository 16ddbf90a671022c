/*
 * Shows the not-yet-submitted tasks as cards in a RecyclerView and picks which action control each
 * card shows. Per-task status entities arrive through updateStates or updateTaskState, keyed by
 * userTaskId, and are kept in taskStates. bindItem reads them back and maps each one to a holder
 * state, and refreshButtons turns that state into button, error text and progress bar visibility.
 * loadCommitStates fills the commit flags on a background thread, and they are read only at bind
 * time and when the submit button is tapped. User actions go to the TaskActionListener given to
 * setActionListener.
 */
package com.sankuai.meituan.pai.mine.waiting

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.dianping.codelog.NovaCodeLog
import com.meituan.android.base.ui.widget.TagsLayout
import com.sankuai.meituan.pai.R
import com.sankuai.meituan.pai.base.PaiApplication
import com.sankuai.meituan.pai.dao.SweetStreetOperate
import com.sankuai.meituan.pai.extension.gone
import com.sankuai.meituan.pai.extension.visible
import com.sankuai.meituan.pai.extension.visibleIf
import com.sankuai.meituan.pai.mine.taskmanager.task.TaskProgressEntity
import com.sankuai.meituan.pai.model.UserTaskNonSubmit
import com.sankuai.meituan.pai.util.SharedPreferencesUtils
import com.sankuai.meituan.pai.util.TimeUtils
import com.sankuai.meituan.pai.widget.swiperefreshview.BaseRecyclerViewAdapter

import java.util.concurrent.ConcurrentHashMap

/**
 * 待提交任务列表 Adapter：展示任务卡片（名称、标签、赏金、操作按钮），绑定长按/点击/编辑入口。
 * 关键输入：[UserTaskNonSubmit] 数据 + [TaskProgressEntity] 任务状态；行为：绑定 item、展示对应状态按钮。
 */
class WaitingTasksAdapter(val activity: Activity) :
        BaseRecyclerViewAdapter<UserTaskNonSubmit, RecyclerView.ViewHolder>() {

    /**
     * Null until setActionListener is called, so any taps before then are ignored by the safe
     * calls.
     */
    private var actionListener: TaskActionListener? = null

    private val viewType = 1
    /**
     * Holds the latest status entity per userTaskId. Status 7 entries are never stored, because
     * updateTaskState removes the row instead.
     */
    private val taskStates = SparseArray<TaskProgressEntity>()
    /**
     * Written from the loadCommitStates thread and read on the UI thread, hence a concurrent map.
     * A missing key counts as not committed.
     */
    private val commitStates = ConcurrentHashMap<Int, Boolean>()
    /**
     * Holds the holder state last shown per userTaskId, so that status 6 can keep it across
     * rebinds.
     */
    private val shownStates = SparseArray<Int>()

    override fun getItemViewType(position: Int): Int = viewType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.item_waiting_task, parent, false)
        return WaitingItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val task = getItem(position)
        task?.let {
            if (holder is WaitingItemViewHolder) {
                bindItem(holder, it)
            }
        }
    }

    fun setActionListener(listener: TaskActionListener) {
        this.actionListener = listener
    }

    /**
     * 更新所有任务状态
     */
    fun updateStates(allItemsState: SparseArray<TaskProgressEntity>) {
        // Each key is a userTaskId. Every entry goes through updateTaskState, so one call can
        // remove several rows and cause several full refreshes.
        val entitiesSize = allItemsState.size()

        for (i in 0 until entitiesSize) {
            val userTaskId = allItemsState.keyAt(i)
            val state = allItemsState[userTaskId]

            updateTaskState(userTaskId, state)
        }
    }

    /**
     * 更新任务提交状态（使用userTaskId作为唯一标识）
     */
    fun updateTaskState(userTaskId: Int, state: TaskProgressEntity) {
        // 状态为 7 时从列表移除
        if (state.status == 7) {
            // Status 7 drops the row instead of recording the state. Nothing happens if the task
            // is not in the list.
            removeTask(userTaskId)
            return
        }

        taskStates.put(userTaskId, state)
        // This is a full refresh rather than a single item change, so every visible card is
        // rebound against the new entry.
        notifyDataSetChanged()
    }

    fun removeTask(userTaskId: Int) {
        val index = indexOfTask(userTaskId)
        if (0 <= index && dataSet.size > index) {
            dataSet.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    /**
     * 根据任务ID删除任务
     */
    fun removeTaskById(taskId: Int) {
        // Matches on taskId rather than userTaskId. The loop does not stop early, so when several
        // rows share a taskId the last one is removed.
        var index = -1
        dataSet.forEachIndexed { idx, task ->
            if (task.taskId == taskId.toLong()) {
                index = idx
            }
        }
        if (0 <= index && dataSet.size > index) {
            dataSet.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    /**
     * 更新价格信息
     */
    fun updatePrices() {
        // Only tasks with taskType 3 take their price from shared preferences, keyed by the
        // userTaskId as a string. The list is not notified here, so cards show the new price once
        // they are rebound.
        for (task in dataSet) {
            if (task.taskType == 3) {
                task.price = SharedPreferencesUtils.getPriceById(PaiApplication.getInstance(), task.userTaskId.toString() + "")
            }
        }
    }

    /**
     * 加载提交状态
     */
    fun loadCommitStates() {
        try {
            // Copying first lets the background thread walk its own list while dataSet may change
            // on the UI thread.
            val clone = ArrayList<UserTaskNonSubmit>()
            for (t in dataSet) {
                clone.add(t)
            }

            // Each flag is looked up by taskId but stored under userTaskId. No refresh is
            // requested when the thread finishes, so new flags take effect on the next bind or
            // tap.
            Thread {
                for (t in clone) {
                    val isCommit = SweetStreetOperate.queryCheckIsCommit(t.taskId)
                    commitStates[t.userTaskId] = isCommit
                }
            }.start()

        } catch (e: Exception) {
            NovaCodeLog.b(javaClass, e.message)
        }
    }

    private fun bindItem(vh: WaitingItemViewHolder, task: UserTaskNonSubmit) {
        // 设置基本信息
        vh.apply {
            poiName.text = task.taskName

            // 安全处理标签
            if (task.taskTags != null && task.taskTags.isNotEmpty()) {
                // Holders are reused, so old tag views are cleared before one view is added per
                // tag.
                tagsLayout.removeAllViews()
                tagsLayout.visible()
                val inflater = LayoutInflater.from(activity)
                for (t in task.taskTags) {
                    val view = inflater.inflate(R.layout.item_submitted_task_tag, tagsLayout, false) as TextView
                    view.text = t.name
                    tagsLayout.addView(view)
                }
            } else {
                tagsLayout.gone()
            }

            reward.text = task.price
            expiredTime.text = activity.getString(R.string.waiting_expired_time, TimeUtils.getMonthDayHoursMinutes(task.endTime))

            // 首先根据pendingStatus判断基本状态
            if (task.pedingStatus == 1) {
                val state = taskStates[task.userTaskId]

                // A missing entry counts as status 0, which shows the submit button. For example,
                // status 3 gives STATE_PROGRESS, 4 or 5 give STATE_RETRY, and -100 gives
                // STATE_ERROR. Status 6 keeps the state last shown, or falls back to STATE_SUBMIT
                // for a task never shown.
                when (state?.status ?: 0) {
                    -100 -> {
                        setState(WaitingItemViewHolder.STATE_ERROR)
                    }
                    2, 3 -> {
                        setState(WaitingItemViewHolder.STATE_PROGRESS)
                    }
                    4 -> {
                        setState(WaitingItemViewHolder.STATE_RETRY)
                    }
                    5 -> {
                        setState(WaitingItemViewHolder.STATE_RETRY)
                    }
                    // Status 6 restores the state last shown for this task.
                    6 -> {
                        // 保持当前状态
                        setState(shownStates.get(task.userTaskId, WaitingItemViewHolder.STATE_SUBMIT))
                    }
                    else -> {
                        // 其他状态显示提交按钮
                        setState(WaitingItemViewHolder.STATE_SUBMIT)
                    }
                }
                // Recorded on every bind of a pending task. For example, a card shown as retry
                // that then reports status 6 stays a retry card. Expired cards are not recorded.
                shownStates.put(task.userTaskId, currentState())
            } else {
                // 其余情况显示已过期
                setState(WaitingItemViewHolder.STATE_EXPIRED)
            }

            // 设置点击事件
            rootContainer.setOnLongClickListener {
                actionListener?.onTaskLongPress(task)
                // Returning true consumes the long press, so no click follows it.
                true
            }

            editPictureButton.setOnClickListener {
                actionListener?.onTaskClick(task)
            }

            submitButton.setOnClickListener {
                // 检查是否需要编辑
                if (task.taskType == 3) {
                    // For taskType 3 only, a flag that is false or not yet loaded by
                    // loadCommitStates stops the action and shows a toast instead.
                    val isCommit = commitStates[task.userTaskId]
                    if (isCommit != true) {
                        Toast.makeText(activity, activity.getString(R.string.waiting_picture_need_edit), Toast.LENGTH_SHORT).show()
                        return@setOnClickListener
                    }
                }
                // Tells the listener whether the card showed the retry button when it was tapped.
                actionListener?.onEditClick(task, isRetryState())
            }

            // 设置状态
            setEditableAndCommitted(task.taskType == 3, commitStates[task.userTaskId] ?: false)

            // Must run after setState and setEditableAndCommitted, because it reads both to decide
            // visibility.
            refreshButtons(activity)
        }
    }

    private fun indexOfTask(userTaskId: Int): Int {
        // Returns the first row with that userTaskId, or -1 when none matches.
        dataSet.forEachIndexed { idx, task ->
            if (task.userTaskId == userTaskId) {
                return idx
            }
        }
        return -1
    }

    /**
     * 任务操作监听器
     */
    interface TaskActionListener {
        fun onTaskClick(task: UserTaskNonSubmit)
        fun onEditClick(task: UserTaskNonSubmit, isRetryState: Boolean)
        fun onTaskLongPress(task: UserTaskNonSubmit)
    }

    // 任务条目 ViewHolder
    class WaitingItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        companion object {
            const val STATE_EXPIRED = 1    // 已过期
            const val STATE_SUBMIT = 2     // 上传图片按钮
            const val STATE_ERROR = 4      // 错误状态
            const val STATE_PROGRESS = 5   // 进度条
            const val STATE_RETRY = 6      // 重试按钮
        }

        /**
         * Default before any bind. bindItem sets a state on every bind, so a reused holder does
         * not keep an old one.
         */
        private var state = STATE_SUBMIT

        private var editable: Boolean = false
        private var committed: Boolean = false
        
        fun setState(newState: Int) {
            state = newState
        }
        
        fun isRetryState(): Boolean = state == STATE_RETRY

        fun currentState(): Int = state
        
        fun setEditableAndCommitted(editable: Boolean, committed: Boolean) {
            this.editable = editable
            this.committed = committed
        }

        var rootContainer: LinearLayout = itemView.findViewById(R.id.root_container) as LinearLayout

        // 基本信息
        var poiName: TextView = itemView.findViewById(R.id.poi_name) as TextView
        var reward: TextView = itemView.findViewById(R.id.reward) as TextView
        var tagsLayout: TagsLayout = itemView.findViewById(R.id.tags_layout) as TagsLayout
        var expiredTime: TextView = itemView.findViewById(R.id.expired_time) as TextView

        // 按钮和状态
        var editPictureButton: TextView = itemView.findViewById(R.id.waiting_edit_picture_button) as TextView
        var submitButton: TextView = itemView.findViewById(R.id.waiting_submit_button) as TextView
        var expiredButton: TextView = itemView.findViewById(R.id.waiting_expired_button) as TextView
        var errorDescription: TextView = itemView.findViewById(R.id.error_description) as TextView
        var progressBar: ProgressBar = itemView.findViewById(R.id.waiting_progress_bar) as ProgressBar

        fun refreshButtons(activity: Activity) {
            // The edit picture button appears only on a submit card whose task has taskType 3.
            editPictureButton.visibleIf(state == STATE_SUBMIT && editable)

            // 提交/重试按钮状态
            submitButton.isEnabled = (state == STATE_RETRY || state == STATE_SUBMIT)
            submitButton.visibleIf(state == STATE_SUBMIT || state == STATE_RETRY)
            submitButton.text = if (state == STATE_RETRY) activity.getString(R.string.waiting_retry) else activity.getString(R.string.waiting_submit)

            // 过期按钮状态
            expiredButton.visibleIf(state == STATE_EXPIRED)

            // 错误描述
            errorDescription.visibleIf(state == STATE_ERROR)

            // 进度条
            progressBar.visibleIf(state == STATE_PROGRESS)
        }
    }
}
