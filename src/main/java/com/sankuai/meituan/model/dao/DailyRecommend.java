/*
 * Holds a string key, a byte payload and a Long lastModified value, with a getter and setter for
 * each.
 */
package com.sankuai.meituan.model.dao;

public class DailyRecommend {

    private String key;
    private byte[] data;
    private Long lastModified;

    public DailyRecommend() {
    }

    public DailyRecommend(String key) {
        this.key = key;
    }

    /**
     * The constructor, setData and getData hand on the same array object without copying it, so
     * changes made through any reference show in this object.
     */
    public DailyRecommend(String key, byte[] data, Long lastModified) {
        this.key = key;
        this.data = data;
        this.lastModified = lastModified;
    }

    public String getKey() {
        return key;
    }

    public void setLastModified(Long lastModified) {
        this.lastModified = lastModified;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public Long getLastModified() {
        return lastModified;
    }
}
