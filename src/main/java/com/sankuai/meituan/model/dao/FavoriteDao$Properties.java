package com.sankuai.meituan.model.dao;

import de.greenrobot.dao.Property;

public class FavoriteDao$Properties {

    /**
     * True only here, on DID, the table's PRIMARY KEY column.
     */
    public static final Property Did = new Property(0, Long.class, "did", true, "DID");
    public static final Property Slug = new Property(1, String.class, "slug", false, "SLUG");
}
