package com.sankuai.meituan.model.dao;

import a.a.a.q;

/**
 * Properties of entity MovieRequest.<br/>
 * Can be used for referencing column names.
 */
public class MovieRequestDao$Properties {

    /**
     * UriKey is the only primary key. LastModified is typed Long because its column may be NULL.
     */
    public final static q UriKey = new q(0, String.class, "uriKey", true, "URI_KEY");
    public final static q Data = new q(1, String.class, "data", false, "DATA");
    public final static q LastModified = new q(2, Long.class, "lastModified", false, "LAST_MODIFIED");
}
