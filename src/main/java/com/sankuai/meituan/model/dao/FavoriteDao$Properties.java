package com.sankuai.meituan.model.dao;

import a.a.a.q;

public class FavoriteDao$Properties {

    /**
     * True only here, on DID, the table's PRIMARY KEY column.
     */
    public static final q Did = new q(0, Long.class, "did", true, "DID");
    public static final q Slug = new q(1, String.class, "slug", false, "SLUG");
}
