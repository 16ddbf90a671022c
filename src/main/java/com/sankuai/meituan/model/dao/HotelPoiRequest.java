package com.sankuai.meituan.model.dao;

/**
 * Entity of table HotelPoiRequest: the same columns as {@link PoiRequest}, in its column order.
 */
public class HotelPoiRequest extends PoiRequest {

    public HotelPoiRequest(String uriKey, String poiIds, String extras, Long lastModified) {
        super(uriKey, poiIds, extras, lastModified);
    }
}
