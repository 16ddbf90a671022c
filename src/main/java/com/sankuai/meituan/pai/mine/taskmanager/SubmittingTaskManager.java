package com.sankuai.meituan.pai.mine.taskmanager;

import com.sankuai.meituan.pai.mine.taskmanager.task.TaskProgressEntity;
import com.sankuai.meituan.pai.model.UserTaskNonSubmit;

import java.util.List;

/**
 * 提交中任务进度管理器
 * <p>
 * 说明：
 * - 维护未提交任务及其进度
 * - 通过 {@link TaskProgressListener} 通知进度变化
 */
public abstract class SubmittingTaskManager {

    /**
     * 进度监听器回调
     * <p>
     * - onEntityProgress：单个任务进度变化
     * - onProgressChanged：整体任务进度变化
     */
    public interface TaskProgressListener {
        /**
         * Per-task callback; entityId is the same kind of id that getTaskProgress takes, and
         * progressEntity carries that task's latest progress.
         */
        void onEntityProgress(int entityId, TaskProgressEntity progressEntity);

        /**
         * Whole-batch callback: carries both counts plus a completion flag, so a listener can
         * react to completion without comparing the counts itself.
         */
        void onProgressChanged(int completedCount, int totalCount, int taskState, boolean allCompleted);
    }

    /**
     * 添加进度监听器
     *
     * @param listener 进度回调
     */
    public abstract void addProgressListener(TaskProgressListener listener);

    /**
     * 批量添加任务
     *
     * @param tasks 需要纳入管理的任务列表
     */
    public abstract void addTasks(List<UserTaskNonSubmit> tasks);

    /**
     * 添加单个任务
     *
     * @param task 单个任务实体
     */
    public abstract void addTask(UserTaskNonSubmit task);

    /**
     * 获取已完成任务数量
     *
     * @return 已完成数量
     */
    public abstract int getCompletedCount();

    /**
     * 获取当前管理的任务总数
     *
     * @return 总任务数量
     */
    public abstract int getTotalCount();

    /**
     * 获取指定实体ID对应的进度信息
     *
     * @param entityId 任务实体ID
     * @return 对应的 {@link TaskProgressEntity}
     */
    public abstract TaskProgressEntity getTaskProgress(int entityId);

    /**
     * 从管理器中移除指定任务
     *
     * @param task 需要移除的任务实体
     */
    public abstract void removeTask(UserTaskNonSubmit task);

    /**
     * 清空所有任务及其进度状态
     */
    public abstract void clear();

    /**
     * 获取未提交任务数量
     *
     * @return 未提交任务数量
     */
    public abstract int getNonSubmitCount();
}
