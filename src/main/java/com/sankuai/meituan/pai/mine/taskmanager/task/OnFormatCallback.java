/*
 * Receives the code from submitModel: 200 for a runnable task, 202 for a task marked -100, and 201
 * for a refusal, which comes with a null task.
 */
package com.sankuai.meituan.pai.mine.taskmanager.task;

/**
 * description：问题详情模型格式化并提交事件回调</br>
 */

public interface OnFormatCallback {
    void onFormatResult(int code, ImageUploadTask uploadTask);
}
