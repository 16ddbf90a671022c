/*
 * Counts running tasks in one group under the object's own lock; ImageTaskManager increments it
 * when a task starts, decrements it when the task completes, and reads isZero to see whether the
 * group has finished.
 */
package com.sankuai.meituan.pai.mine.taskmanager.task;

/**
 * description：标识一个任务组的参数</br>
 */

public class GroupParams {
    //默认为0，群组中的正在进行的任务数量，
    private int count =0;

    GroupParams() {
    }

    /**
     * 验证当前参数是否有效
     */
    public synchronized boolean isValid() {
        return count >= 0;
    }

    /**
     * 更新状态
     */
    synchronized void increment() {
        count++;
    }

    synchronized void decrement() {
        count--;
    }

    public synchronized boolean isZero() {
        return count == 0;
    }

}
