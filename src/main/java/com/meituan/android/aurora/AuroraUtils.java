/*
 * Helpers for the task scheduler: a comparator that orders tasks by priority and then execute
 * time, a main-thread guard, a process check, and a test of whether the message queue is idle.
 */
package com.meituan.android.aurora;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.sankuai.common.utils.ProcessUtils;

class AuroraUtils {
    /**
     * Sorts tasks by higher priority first, then earlier execute time. For example, priorities 5
     * and 3 return -1, so the priority-5 task goes first. With equal priority, execute times 100
     * and 200 also return -1.
     */
    public static int compareTasks(@NonNull AuroraTask t1, @NonNull AuroraTask t2) {
        if (t1.getPriority() < t2.getPriority()) {
            return 1;
        } else if (t1.getPriority() > t2.getPriority()) {
            return -1;
        } else if (t1.getExecuteTime() < t2.getExecuteTime()) {
            return -1;
        } else if (t1.getExecuteTime() > t2.getExecuteTime()) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Throws if the calling thread is not the main looper's thread. Callers rely on this to keep
     * scheduling on the main thread.
     */
    public static void ensureMainThread() {
        final boolean onMainThread = Thread.currentThread() == Looper.getMainLooper().getThread();
        if (!onMainThread) {
            throw new RuntimeException("AuroraAnchorsManager#start should be invoke on MainThread!");
        }
    }

    public static boolean isDppushProcess(Context context) {
        return ProcessUtils.isInProcess(context, ":dppushservice");
    }

    /**
     * On API 23 and up, this checks the calling thread's own queue. Below that, it sends an empty
     * message through the runtime handler and counts the queue as idle only when that send fails.
     */
    public static boolean isMainQueueIdle() {
        if (Build.VERSION.SDK_INT >= 23) {
            return Looper.myQueue().isIdle();
        } else {
            // 消息发送失败时视为空闲
            return !(AuroraAnchorsRuntime.getHandler().sendEmptyMessage(0));
        }
    }
}
