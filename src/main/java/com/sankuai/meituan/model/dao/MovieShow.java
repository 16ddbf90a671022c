/*
 * Plain holder of one stored show row: a place id, the raw bytes of its data and a last-modified
 * value, each of which may be null.
 */
package com.sankuai.meituan.model.dao;

/**
 * Entity of table MovieShow, the columns that MovieShowDao reads and binds, in its column order.
 */
public class MovieShow {

    private Long poiId;
    private byte[] data;
    private Long lastModified;

    public MovieShow(Long poiId, byte[] data, Long lastModified) {
        this.poiId = poiId;
        this.data = data;
        this.lastModified = lastModified;
    }

    public Long getPoiId() {
        return poiId;
    }

    public void setPoiId(Long poiId) {
        this.poiId = poiId;
    }

    /**
     * Hands out the array itself, not a copy, so a caller who changes it changes this entity too.
     */
    public byte[] getData() {
        return data;
    }

    /**
     * Keeps the caller's array as it is, with no copy taken.
     */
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
