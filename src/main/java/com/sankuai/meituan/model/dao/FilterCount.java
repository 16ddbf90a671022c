/*
 * Holds one FilterCount row: a String key, a byte payload and a modification stamp that may be
 * null.
 */
package com.sankuai.meituan.model.dao;

/**
 * Entity of table FilterCount, the columns that FilterCountDao reads and binds, in its column order.
 */
public class FilterCount {

    private String keyId;
    /**
     * getData and setData pass the array itself, with no copy, so changing its bytes after a get
     * also changes this entity.
     */
    private byte[] data;
    private Long lastModified;

    public FilterCount(String keyId, byte[] data, Long lastModified) {
        this.keyId = keyId;
        this.data = data;
        this.lastModified = lastModified;
    }

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public Long getLastModified() {
        return lastModified;
    }

    public void setLastModified(Long lastModified) {
        this.lastModified = lastModified;
    }
}
