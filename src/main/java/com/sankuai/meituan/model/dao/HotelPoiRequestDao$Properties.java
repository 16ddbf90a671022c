package com.sankuai.meituan.model.dao;

import de.greenrobot.dao.Property;

/**
 * Properties of entity HotelPoiRequest.<br/>
 * Can be used for referencing column names.
 */
public class HotelPoiRequestDao$Properties {

    /**
     * The arguments are ordinal, Java type, property name, primary-key flag and column name.
     * Ordinals must match the column order in createTable.
     */
    public final static Property UriKey = new Property(0, String.class, "uriKey", true, "URI_KEY");
    public final static Property PoiIds = new Property(1, String.class, "poiIds", false, "POI_IDS");
    public final static Property Extras = new Property(2, String.class, "extras", false, "EXTRAS");
    public final static Property LastModified = new Property(3, Long.class, "lastModified", false, "LAST_MODIFIED");


}
