/*
 * Pairs a POI id with a boolean status, both read and written through plain accessors; the id is 0
 * and the status false until set.
 */
package com.sankuai.meituan.model.datarequest.poi.favorite;

import com.sankuai.meituan.model.JsonBean;

@JsonBean
public class PoiResult {

    private long poiId;

    private boolean status;

    public long getPoiId() {
        return poiId;
    }

    public void setPoiId(long poiId) {
        this.poiId = poiId;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
