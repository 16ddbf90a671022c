package com.sankuai.meituan.model.dao;

import de.greenrobot.dao.Property;

/**
 * Properties of entity MovieRequest.<br/>
 * Can be used for referencing column names.
 */
public class MovieRequestDao$Properties {

    /**
     * UriKey is the only primary key. LastModified is typed Long because its column may be NULL.
     */
    public final static Property UriKey = new Property(0, String.class, "uriKey", true, "URI_KEY");
    public final static Property Data = new Property(1, String.class, "data", false, "DATA");
    public final static Property LastModified = new Property(2, Long.class, "lastModified", false, "LAST_MODIFIED");
}
