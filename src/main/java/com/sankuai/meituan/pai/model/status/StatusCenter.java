package com.sankuai.meituan.pai.model.status;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's status center, one for the application under the name "status_center": the red-dot
 * flags of the tabs, and the screens that show them (registered while they are started).
 */
public class StatusCenter {

    private final CopyOnWriteArrayList<StatusListener> listeners = new CopyOnWriteArrayList<>();
    private boolean messageShow;
    private boolean incomeShow;
    private boolean moreNotice;
    private boolean moreUpdate;

    public void register(StatusListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void unregister(StatusListener listener) {
        listeners.remove(listener);
    }

    /** Every registered screen refreshes its dots from the flags as they are now. */
    public void notifyStatusChanged() {
        for (StatusListener listener : listeners) {
            listener.refreshStatus();
        }
    }

    public boolean isMessageShow() {
        return messageShow;
    }

    public void setMessageShow(boolean messageShow) {
        this.messageShow = messageShow;
    }

    public boolean isIncomeShow() {
        return incomeShow;
    }

    public void setIncomeShow(boolean incomeShow) {
        this.incomeShow = incomeShow;
    }

    public boolean hasMoreNotice() {
        return moreNotice;
    }

    public boolean hasMoreUpdate() {
        return moreUpdate;
    }

    /** The more page's first dot (its offline map row): the more tab's notice. */
    public void setFirstStatus(boolean show) {
        this.moreNotice = show;
    }

    public boolean isFirstStatus() {
        return moreNotice;
    }

    /** The more page's second dot (its about row): a newer version, the more tab's update. */
    public void setSecondStatus(boolean show) {
        this.moreUpdate = show;
    }

    public boolean isSecondStatus() {
        return moreUpdate;
    }
}
