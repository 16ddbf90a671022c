/*
 * Entity for one stored request result, keyed by uriKey alongside the full uri. hotelIds holds the
 * answered hotel ids as one string, with total kept separately from it. created and lastModified
 * are Longs that this class only stores and never sets itself.
 */
package com.sankuai.model.hotel.dao;

/**
 * Row of hotel_request: the hotel ids that one request URI answered, keyed by the URI.
 */
public class HotelRequest {

    private String uriKey;
    private String uri;
    private String hotelIds;
    private Long total;
    private String stid;
    private Long created;
    private Long lastModified;

    public HotelRequest() {
    }

    /**
     * Sets only the key, leaving the other columns null.
     */
    public HotelRequest(String uriKey) {
        this.uriKey = uriKey;
    }

    /**
     * Arguments follow field order. uriKey, uri, hotelIds and stid are all Strings, so a swapped
     * pair still compiles.
     */
    public HotelRequest(String uriKey, String uri, String hotelIds, Long total, String stid, Long created, Long lastModified) {
        this.uriKey = uriKey;
        this.uri = uri;
        this.hotelIds = hotelIds;
        this.total = total;
        this.stid = stid;
        this.created = created;
        this.lastModified = lastModified;
    }

    public String getUriKey() {
        return uriKey;
    }

    public void setUriKey(String uriKey) {
        this.uriKey = uriKey;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getHotelIds() {
        return hotelIds;
    }

    public void setHotelIds(String hotelIds) {
        this.hotelIds = hotelIds;
    }

    public Long getTotal() {
        return total;
    }

    public void setTotal(Long total) {
        this.total = total;
    }

    public String getStid() {
        return stid;
    }

    public void setStid(String stid) {
        this.stid = stid;
    }

    public Long getCreated() {
        return created;
    }

    public void setCreated(Long created) {
        this.created = created;
    }

    public Long getLastModified() {
        return lastModified;
    }

    public void setLastModified(Long lastModified) {
        this.lastModified = lastModified;
    }
}
