/*
 * Entity linking one hotel, by hotelId, to its deals, whose ids are kept as a single string rather
 * than as a list. All fields are boxed, so any of them may be null.
 */
package com.sankuai.model.hotel.dao;

/**
 * Row of HOTEL_GROUP_RELATION: the deals (their ids as text) of one hotel.
 */
public class HotelGroupRelation {

    private Long hotelId;
    private String dealIds;
    private Long lastModify;

    public HotelGroupRelation() {
    }

    public HotelGroupRelation(Long hotelId) {
        this.hotelId = hotelId;
    }

    /**
     * Arguments follow field order. Only hotelId is set by the one-argument constructor.
     */
    public HotelGroupRelation(Long hotelId, String dealIds, Long lastModify) {
        this.hotelId = hotelId;
        this.dealIds = dealIds;
        this.lastModify = lastModify;
    }

    public Long getHotelId() {
        return hotelId;
    }

    public void setHotelId(Long hotelId) {
        this.hotelId = hotelId;
    }

    public String getDealIds() {
        return dealIds;
    }

    public void setDealIds(String dealIds) {
        this.dealIds = dealIds;
    }

    public Long getLastModify() {
        return lastModify;
    }

    public void setLastModify(Long lastModify) {
        this.lastModify = lastModify;
    }
}
