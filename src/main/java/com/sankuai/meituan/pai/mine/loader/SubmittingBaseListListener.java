/*
 * Row actions a task list forwards: submit, retry and long press.
 */
package com.sankuai.meituan.pai.mine.loader;

public interface SubmittingBaseListListener<T> {
    void submitTask(T task);
    void retryTask(T task);
    void onItemLongClick(int position);
}
