package com.sankuai.meituan.pai.model.status;

/**
 * A screen that shows the status center's dots; called back on each notifyStatusChanged.
 */
public interface StatusListener {

    void refreshStatus();
}
