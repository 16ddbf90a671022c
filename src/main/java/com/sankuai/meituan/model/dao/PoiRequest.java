/*
 * Plain holder for one cached POI request: uriKey identifies it, poiIds and extras are strings,
 * and lastModified is a Long. PoiRequestDao maps the four fields to URI_KEY, POI_IDS, EXTRAS and
 * LAST_MODIFIED, reading through the getters and building through the four-argument constructor or
 * setters.
 */
package com.sankuai.meituan.model.dao;

public class PoiRequest {

    private String uriKey;

    private String poiIds;

    private String extras;

    private Long lastModified;//最后更新时间

    public PoiRequest() {
    }

    /**
     * Other fields stay null and are stored as SQL NULL.
     */
    public PoiRequest(String uriKey) {
        this.uriKey = uriKey;
    }

    public PoiRequest(String uriKey, String poiIds, String extras, Long lastModified) {
        this.uriKey = uriKey;
        this.poiIds = poiIds;
        this.extras = extras;
        this.lastModified = lastModified;
    }

    public String getUriKey() {
        return uriKey;
    }

    public void setLastModified(Long lastModified) {
        this.lastModified = lastModified;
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
}
