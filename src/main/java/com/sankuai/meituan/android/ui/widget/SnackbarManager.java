/*
 * Queues snackbars so that at most one is current and one waits as next, each identified by its
 * callback, which is held only weakly. show stores a record as next, then asks a live current
 * record's callback to dismiss, or promotes next at once through showNext, which calls onShown.
 * cancel clears the current record and promotes the waiting one. Timeouts are messages on a
 * main-looper handler, with the record as both payload and removal token, and a firing timeout
 * asks the record's callback to dismiss. Public methods lock one object around the shared record
 * fields.
 */
package com.sankuai.meituan.android.ui.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

class SnackbarManager {

    private static final int SHORT_DURATION_MS = 2000;
    private static final int LONG_DURATION_MS = 3500;

    static final int MSG_TIMEOUT = 0;

    private static SnackbarManager sInstance;

    private SnackbarRecord mCurrentRecord;
    private SnackbarRecord mNextRecord;

    private final Object mLock = new Object();
    /**
     * Posting on the main looper makes handleTimeout, and so each timeout-driven onDismissed, run
     * on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            boolean handled = false;
            switch (message.what) {
                case MSG_TIMEOUT:
                    handleTimeout((SnackbarRecord) message.obj);
                    handled = true;
                    break;
            }
            return handled;
        }
    });

    private SnackbarManager() {
    }

    /**
     * Created lazily on the first call and reused after that.
     */
    static SnackbarManager getInstance() {
        if (sInstance == null) {
            sInstance = new SnackbarManager();
        }
        return sInstance;
    }


    interface Callback {
        void onShown();

        void onDismissed();
    }

    private static class SnackbarRecord {

        /**
         * A weak reference lets an abandoned snackbar's callback be collected; a record whose
         * callback is gone counts as dead.
         */
        final WeakReference<Callback> callbackRef;
        int duration;

        SnackbarRecord(int duration, Callback callback) {
            this.callbackRef = new WeakReference<>(callback);
            this.duration = duration;
        }

        boolean matches(Callback callback) {
            // Matches by identity, and never for a null callback.
            return callback != null && callbackRef.get() == callback;
        }

    }

    private void showNext() {
        if (mNextRecord != null) {
            mCurrentRecord = mNextRecord;
            mNextRecord = null;
            // If the promoted record's callback was collected, current is cleared and nothing is
            // shown.
            Callback callback = mCurrentRecord.callbackRef.get();
            if (callback != null) {
                callback.onShown();
            } else {
                mCurrentRecord = null;
            }
        }
    }

    private boolean notifyDismissed(SnackbarRecord record) {
        Callback callback = record.callbackRef.get();
        if (callback != null) {
            // Removing pending messages before onDismissed stops a stale timeout from firing for
            // this record later.
            mHandler.removeCallbacksAndMessages(record);
            callback.onDismissed();
            return true;
        }
        // False tells callers the callback is gone, so the record can be discarded instead of
        // waiting for a dismissal.
        return false;
    }

    // -2 never times out; -1 and 0 map to the short and long defaults, other values are used as milliseconds
    private void scheduleTimeout(SnackbarRecord r) {
        if (r.duration == -2) {
            return;
        }
        int durationMs = r.duration;
        if (r.duration == -1) {
            durationMs = SHORT_DURATION_MS;
        } else if (r.duration == 0) {
            durationMs = LONG_DURATION_MS;
        }
        // Drops any earlier timeout for this record, so at most one is pending; a duration of 5000
        // waits 5000 ms.
        mHandler.removeCallbacksAndMessages(r);
        mHandler.sendMessageDelayed(Message.obtain(mHandler, MSG_TIMEOUT, r), durationMs);
    }

    /**
     * 显示活动
     *
     * @param duration 显示时长
     * @param callback 用户操作活动回调
     */
    public void show(int duration, Callback callback) {
        synchronized (mLock) {
            // Showing the current snackbar again only updates its duration and restarts its timer,
            // with no new onShown.
            if (isCurrent(callback)) {
                mCurrentRecord.duration = duration;
                mHandler.removeCallbacksAndMessages(mCurrentRecord);
                scheduleTimeout(mCurrentRecord);
                return;
            } else if (isNext(callback)) {
                mNextRecord.duration = duration;
            } else {
                // A different callback replaces any waiting next record without notifying it.
                mNextRecord = new SnackbarRecord(duration, callback);
            }
            // A live current snackbar is asked to dismiss and next waits for cancel; if the
            // current one is absent or its callback collected, next is promoted now.
            if (mCurrentRecord != null && notifyDismissed(mCurrentRecord)) {
                return;
            } else {
                mCurrentRecord = null;
                showNext();
            }
        }
    }

    public void dismiss(Callback callback) {
        synchronized (mLock) {
            if (isCurrent(callback)) {
                // Only notifies the callback; the current and next records stay until cancel or a
                // later show changes them.
                notifyDismissed(mCurrentRecord);
            } else if (isNext(callback)) {
                notifyDismissed(mNextRecord);
            }
        }
    }

    void handleTimeout(SnackbarRecord record) {
        synchronized (mLock) {
            // A timeout for a record that is no longer current or next is ignored.
            if (mCurrentRecord == record || mNextRecord == record) {
                notifyDismissed(record);
            }
        }
    }

    /**
     * 清除当前记录，并立即显示下一个
     */
    public void cancel(Callback callback) {
        synchronized (mLock) {
            if (isCurrent(callback)) {
                // Only the current snackbar can be cancelled; cancelling it promotes the waiting
                // record, if any.
                mCurrentRecord = null;
                if (mNextRecord != null) {
                    showNext();
                }
            }
        }
    }

    /**
     * 重新开始当前记录的计时
     */
    public void restoreTimeout(Callback callback) {
        synchronized (mLock) {
            if (isCurrent(callback)) {
                // Reschedules the full duration, not the time left.
                scheduleTimeout(mCurrentRecord);
            }
        }
    }

    /**
     * 暂停当前记录的计时
     */
    public void pauseTimeout(Callback callback) {
        synchronized (mLock) {
            if (isCurrent(callback)) {
                // Removes the pending timeout; resuming restarts from the full duration, so
                // pausing 1500 ms into a short 2000 ms snackbar then resuming waits 2000 ms again.
                mHandler.removeCallbacksAndMessages(mCurrentRecord);
            }
        }
    }

    /**
     * 重新开始当前记录的计时
     */
    public void resumeTimeout(Callback callback) {
        synchronized (mLock) {
            if (isCurrent(callback)) {
                scheduleTimeout(mCurrentRecord);
            }
        }
    }

    public boolean isShowing(Callback callback) {
        synchronized (mLock) {
            return isCurrent(callback);
        }
    }

    public boolean isShowingOrNext(Callback callback) {
        synchronized (mLock) {
            // True also for a record that is queued but not yet shown.
            return isCurrent(callback) || isNext(callback);
        }
    }

    private boolean isCurrent(Callback callback) {
        return mCurrentRecord != null && mCurrentRecord.matches(callback);
    }

    private boolean isNext(Callback callback) {
        return mNextRecord != null && mNextRecord.matches(callback);
    }

}
