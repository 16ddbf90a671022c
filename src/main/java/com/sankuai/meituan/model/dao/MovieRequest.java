/*
 * Plain holder of one stored request: a text key, its data as a string and a last-modified value.
 * All three are reference types, so each may be null, and nothing here checks or converts them.
 */
package com.sankuai.meituan.model.dao;

/**
 * Entity of table MovieRequest, the columns that MovieRequestDao reads and binds, in its column order.
 */
public class MovieRequest {

    private String uriKey;
    private String data;
    /**
     * A boxed Long rather than a long, so an absent value stays null instead of becoming 0.
     */
    private Long lastModified;

    public MovieRequest(String uriKey, String data, Long lastModified) {
        this.uriKey = uriKey;
        this.data = data;
        this.lastModified = lastModified;
    }

    public String getUriKey() {
        return uriKey;
    }

    public void setUriKey(String uriKey) {
        this.uriKey = uriKey;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public Long getLastModified() {
        return lastModified;
    }

    public void setLastModified(Long lastModified) {
        this.lastModified = lastModified;
    }
}
