package com.sankuai.model.hotel.dao;

import a.a.a.q;

public class HotelGroupRelationDao$Properties {

    /**
     * The key property is hotelId, stored in the column named id.
     */
    public final static q HotelId = new q(0, Long.class, "hotelId", true, "id");
    public final static q DealIds = new q(1, String.class, "dealIds", false, "deal_ids");
    public final static q LastModify = new q(2, Long.class, "lastModify", false, "last_modified");
};
