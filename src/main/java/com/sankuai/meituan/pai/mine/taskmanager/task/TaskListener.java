package com.sankuai.meituan.pai.mine.taskmanager.task;

/**
 * description：注册模型，处理业务类继承该接口实现具体事件回调</br>
 */

public interface TaskListener {
    /**
     * 启动任务时回调
     */
    void onStopped(String taskId);

    /**
     * 任务操作失败时回调
     */
    void onFailure(final ImageUploadTask task);

    /**
     * 任务操作成功时回调
     */
    void onSuccess(ImageUploadTask task);
}
