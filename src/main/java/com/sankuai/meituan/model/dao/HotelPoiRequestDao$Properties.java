package com.sankuai.meituan.model.dao;

import a.a.a.q;

/**
 * Properties of entity HotelPoiRequest.<br/>
 * Can be used for referencing column names.
 */
public class HotelPoiRequestDao$Properties {

    /**
     * The arguments are ordinal, Java type, property name, primary-key flag and column name.
     * Ordinals must match the column order in createTable.
     */
    public final static q UriKey = new q(0, String.class, "uriKey", true, "URI_KEY");
    public final static q PoiIds = new q(1, String.class, "poiIds", false, "POI_IDS");
    public final static q Extras = new q(2, String.class, "extras", false, "EXTRAS");
    public final static q LastModified = new q(3, Long.class, "lastModified", false, "LAST_MODIFIED");


}
