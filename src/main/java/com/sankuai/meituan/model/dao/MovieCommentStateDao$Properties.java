package com.sankuai.meituan.model.dao;

import a.a.a.q;

/**
 * Properties of entity MovieCommentState.<br/>
 * Can be used for referencing column names.
 */
public class MovieCommentStateDao$Properties {

    /**
     * Only MovieId carries the primary-key flag, matching MOVIE_ID in createTable.
     */
    public final static q MovieId = new q(0, long.class, "movieId", true, "MOVIE_ID");
    public final static q TotalCount = new q(1, int.class, "totalCount", false, "TOTAL_COUNT");
    public final static q LastModified = new q(2, long.class, "lastModified", false, "LAST_MODIFIED");


}
