/*
 * Contract for a view that tracks a refreshing flag and reloads its data.
 */
package com.sankuai.meituan.pai.mine;

public interface IWaitSubmitCommon {

    void setRefreshing(boolean isRefreshing);

    boolean isRefreshing();

    void refreshData();
}
