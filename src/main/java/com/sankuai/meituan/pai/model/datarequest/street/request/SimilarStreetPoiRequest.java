package com.sankuai.meituan.pai.model.datarequest.street.request;

import com.sankuai.meituan.pai.model.datarequest.params.RequestParams;

/**
 * The points like a new point (its name, at its place): the same search as StreetPoiRequest, its
 * exact and similar matches for that name.
 */
public class SimilarStreetPoiRequest extends StreetPoiRequest {

    public SimilarStreetPoiRequest(RequestParams params, int start, int limit) {
        super(params, start, limit);
    }

    public int getTotalCount() {
        return getTotal();
    }
}
