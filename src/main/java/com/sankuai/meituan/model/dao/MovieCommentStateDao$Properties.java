package com.sankuai.meituan.model.dao;

import de.greenrobot.dao.Property;

/**
 * Properties of entity MovieCommentState.<br/>
 * Can be used for referencing column names.
 */
public class MovieCommentStateDao$Properties {

    /**
     * Only MovieId carries the primary-key flag, matching MOVIE_ID in createTable.
     */
    public final static Property MovieId = new Property(0, long.class, "movieId", true, "MOVIE_ID");
    public final static Property TotalCount = new Property(1, int.class, "totalCount", false, "TOTAL_COUNT");
    public final static Property LastModified = new Property(2, long.class, "lastModified", false, "LAST_MODIFIED");


}
