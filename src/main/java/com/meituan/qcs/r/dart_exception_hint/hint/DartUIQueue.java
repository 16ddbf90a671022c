package com.meituan.qcs.r.dart_exception_hint.hint;

import android.support.annotation.NonNull;

import com.meituan.qcs.r.dart_exception_hint.utils.LogUtils;

import java.util.LinkedList;
import java.util.Queue;

/**
 * dart异常信息 展示队列 所有的额dart层异常都通过enqueue 加入
 *
 */
public class DartUIQueue
{

    /**
     * FIFO queue that shows one hint at a time. A new hint starts only after the current one
     * reports dismissal.
     */
    private static final String TAG = "DartUIQueue";

    /** The Hint queue, 队列内部维护的具体队列 */
    private Queue<DartHint> hintQueue = new LinkedList<>();
    /** The Current, 当前活跃的dart异常框 */
    private DartHint current;

    private static DartUIQueue sInstance = new DartUIQueue();

    /**
     * 向队列中添加警告
     *
     * @param content the content. dart 异常原本信息
     */
    public void enqueue(String content) {
        // Callers pass only the text. The hint object is built here.
        this.offerHint(new DartHint(content));
    }

    /**
     * 内部方法，向队列中添加警告
     *
     * @param hint the hint. 具体某个异常日志
     */
    void offerHint(@NonNull DartHint hint) {
        LogUtils.logInfo(TAG, "push入队了");
        hintQueue.offer(hint);
        showNext();
    }

    /**
     * Show next.
     * 核心函数：从队列中取出待展示的dart异常并进行展示
     */
    void showNext() {
        LogUtils.logInfo(TAG, "loop开始了");
        // While a hint is active, new hints just wait in the queue.
        if (current != null) {
            return;
        }
        // 获取队列元素
        DartHint hint = hintQueue.poll();
        if (hint == null) {
            // An empty queue leaves current null, so the next offer shows straight away.
            LogUtils.logError(TAG, "队列没有元素了");
            return;
        }
        current = hint;
        LogUtils.logInfo(TAG, "准备展示出队的异常信息");
        hint.show2();
    }

    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static DartUIQueue getInstance() {
        return sInstance;
    }

    /**
     * 展示完毕后执行
     */
    public void onHintDismissed() {
        // Clearing current first is what lets showNext take the next hint.
        current = null;
        showNext();
    }
}
