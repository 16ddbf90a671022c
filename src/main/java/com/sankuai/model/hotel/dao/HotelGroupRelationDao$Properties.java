package com.sankuai.model.hotel.dao;

import de.greenrobot.dao.Property;

public class HotelGroupRelationDao$Properties {

    /**
     * The key property is hotelId, stored in the column named id.
     */
    public final static Property HotelId = new Property(0, Long.class, "hotelId", true, "id");
    public final static Property DealIds = new Property(1, String.class, "dealIds", false, "deal_ids");
    public final static Property LastModify = new Property(2, Long.class, "lastModify", false, "last_modified");
};
