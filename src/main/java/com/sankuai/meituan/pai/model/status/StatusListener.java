package com.sankuai.meituan.pai.model.status;

/**
 * A screen that shows the status center's dots; called back on each notifyStatusChanged.
 */
public interface StatusListener {

    void refreshStatus();

    /**
     * The more page's location check: true while the offline map of the city it is in is missing.
     */
    default void onStatusChanged(boolean enabled) {
    }
}
