/*
 * Holds a POI id and an optional index; equals and hashCode use only poiId, so equal ids with
 * different indexes match, and poiId must be non-null first.
 */
package com.sankuai.meituan.model.dao;

public class PoiFavorite {

    private Long poiId;

    private Integer index;

    public PoiFavorite() {
    }

    public PoiFavorite(Long poiId) {
        this.poiId = poiId;
    }

    public PoiFavorite(Long poiId, Integer index) {
        this.poiId = poiId;
        this.index = index;
    }

    public Long getPoiId() {
        return poiId;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public void setPoiId(Long poiId) {
        this.poiId = poiId;
    }

    public Integer getIndex() {
        return index;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof PoiFavorite) {
            return poiId.equals(((PoiFavorite) o).getPoiId());
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // intValue keeps the low 32 bits, so ids 5 and 4294967301 share a hash yet are unequal.
        return poiId.intValue();
    }
}
