package com.sankuai.meituan.model.dao;

import de.greenrobot.dao.Property;

public class MovieShowDao$Properties
{
    /**
     * Ordinals 0-2 follow the createTable column order, and only PoiId is the primary key.
     */
    public static final Property PoiId = new Property(0, Long.class, "poiId", true, "POI_ID");
    public static final Property Data = new Property(1, byte[].class, "data", false, "DATA");
    public static final Property LastModified = new Property(2, Long.class, "lastModified", false, "LAST_MODIFIED");
}
