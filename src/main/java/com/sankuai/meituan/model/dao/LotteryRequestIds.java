/*
 * Mutable holder for one row of the lottery_request_ids table, read and written by
 * LotteryRequestIdsDao: readEntity fills it through the three-argument constructor or the setters,
 * and bindValues reads its getters.
 */
package com.sankuai.meituan.model.dao;

public class LotteryRequestIds {

    /**
     * Primary key. getKey returns it, and bindValues leaves it unbound when null.
     */
    private String requestUriKey;
    private String ids;
    /**
     * A boxed Long, so a NULL LAST_MODIFIED column reads back as null instead of 0.
     */
    private Long lastModified;

    public LotteryRequestIds() {
    }

    public LotteryRequestIds(String requestUriKey) {
        this.requestUriKey = requestUriKey;
    }

    public LotteryRequestIds(String requestUriKey, String ids, Long lastModified) {
        this.requestUriKey = requestUriKey;
        this.ids = ids;
        this.lastModified = lastModified;
    }

    public String getRequestUriKey() {
        return requestUriKey;
    }

    public void setRequestUriKey(String requestUriKey) {
        this.requestUriKey = requestUriKey;
    }

    public String getIds() {
        return ids;
    }

    public void setIds(String ids) {
        this.ids = ids;
    }

    public Long getLastModified() {
        return lastModified;
    }

    public void setLastModified(Long lastModified) {
        this.lastModified = lastModified;
    }

}
