package com.sankuai.model.hotel.dao;

import a.a.a.q;

public class HotelRequestDao$Properties {

    /**
     * Only UriKey is marked true, matching URI_KEY as the primary key. The first arguments, 0 to
     * 6, follow the createTable column order.
     */
    public final static q UriKey = new q(0, String.class, "uriKey", true, "URI_KEY");
    public final static q Uri = new q(1, String.class, "uri", false, "URI");
    public final static q HotelIds = new q(2, String.class, "hotelIds", false, "HOTEL_IDS");
    public final static q Total = new q(3, Long.class, "total", false, "TOTAL");
    public final static q Stid = new q(4, String.class, "stid", false, "STID");
    public final static q Created = new q(5, Long.class, "created", false, "CREATED");
    public final static q LastModified = new q(6, Long.class, "lastModified", false, "LAST_MODIFIED");
};
