package com.sankuai.meituan.model.dao;

/**
 * Entity of table HotelPoiRequest, the columns that HotelPoiRequestDao reads and binds, in its column order.
 */
public class HotelPoiRequest {

    private String uriKey;
    private String poiIds;
    private String extras;
    private Long lastModified;

    public HotelPoiRequest(String uriKey, String poiIds, String extras, Long lastModified) {
        this.uriKey = uriKey;
        this.poiIds = poiIds;
        this.extras = extras;
        this.lastModified = lastModified;
    }

    public String getUriKey() {
        return uriKey;
    }

    public void setUriKey(String uriKey) {
        this.uriKey = uriKey;
    }

    public String getPoiIds() {
        return poiIds;
    }

    public void setPoiIds(String poiIds) {
        this.poiIds = poiIds;
    }

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public Long getLastModified() {
        return lastModified;
    }

    public void setLastModified(Long lastModified) {
        this.lastModified = lastModified;
    }
}
