/*
 * Plain holder of one stored topic row: a text key, its data as raw bytes and a last-modified
 * value, each of which may be null.
 */
package com.sankuai.meituan.model.dao;

/**
 * Entity of table Topics, the columns that TopicsDao reads and binds, in its column order.
 */
public class Topics {

    private String uriKey;
    private byte[] data;
    private Long lastModified;

    public Topics(String uriKey, byte[] data, Long lastModified) {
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

    /**
     * Returns the stored array itself, so changes made through it show in the entity.
     */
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
