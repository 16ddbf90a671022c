/*
 * Mutable holder pairing a request URI key with an ids string, a nullable last-modified value and
 * a filter string. Every field is set through its setter or the four-argument constructor.
 */
package com.sankuai.meituan.model.dao;

public class OrderRequestIds {

    private String requestUriKey;
    private String ids;
    private Long lastModified;
    /**
     * The one field LotteryRequestIds lacks. It stays null unless set.
     */
    private String filter;

    public OrderRequestIds() {
    }

    /**
     * Only the key is set here; ids, lastModified and filter stay null.
     */
    public OrderRequestIds(String requestUriKey) {
        this.requestUriKey = requestUriKey;
    }

    /**
     * Argument order is key, ids, lastModified, filter, so filter comes last.
     */
    public OrderRequestIds(String requestUriKey, String ids, Long lastModified, String filter) {
        this.requestUriKey = requestUriKey;
        this.ids = ids;
        this.lastModified = lastModified;
        this.filter = filter;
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

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public String getFilter() {
        return filter;
    }
}
