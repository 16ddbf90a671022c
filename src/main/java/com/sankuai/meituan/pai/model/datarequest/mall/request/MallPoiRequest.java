/*
 * Implements PageRequest for mall lists so that DataRequest can page through them. DataRequest
 * sets start and limit, execute fetches that page through MallDataRequest.fetch, and the total the
 * answer reports is kept for getTotal.
 */
package com.sankuai.meituan.pai.model.datarequest.mall.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sankuai.meituan.pai.model.datarequest.DataSource;
import com.sankuai.meituan.pai.model.datarequest.mall.model.MallPoi;
import com.sankuai.meituan.pai.model.datarequest.poi.PoiParams;
import com.sankuai.model.pager.PageRequest;
import com.sankuai.model.pager.Paging;

import java.io.IOException;
import java.util.List;

/**
 * A page of the malls around a place: GET {server}/mall/list?lat=...&lon=...&offset=...&limit=...,
 * answered with {"data": [MallPoi ...], "total": n}. No file names the path; it is a guess.
 */
public class MallPoiRequest implements PageRequest<List<MallPoi>> {

    private final PoiParams params;
    private int start;
    private int limit;
    private int total;

    public MallPoiRequest(Context context, PoiParams params, int start, int limit) {
        this.params = params;
        this.start = start;
        this.limit = limit;
    }

    @Override
    public List<MallPoi> execute(DataSource source) throws IOException {
        // The query always begins with offset and limit; lat and lon are appended only when the
        // params hold a latitude.
        StringBuilder path = new StringBuilder("/mall/list?offset=").append(start).append("&limit=").append(limit);
        if (params.getLat() != null) {
            path.append("&lat=").append(params.getLat()).append("&lon=").append(params.getLon());
        }
        JsonObject body = MallDataRequest.fetch(path.toString());
        List<MallPoi> malls = new Gson().fromJson(body.get("data"), new TypeToken<List<MallPoi>>() {
        }.getType());
        // A missing total counts as 0, which makes DataRequest.hasMore false after that page: with
        // limit 20, the offset becomes 20, and 20 < 0 fails.
        total = body.has("total") ? body.get("total").getAsInt() : 0;
        return malls;
    }

    /**
     * Paging is not used here; the page is set through setStart and setLimit.
     */
    @Override
    public void setPaging(Paging paging) {
    }

    @Override
    public void setStart(int start) {
        this.start = start;
    }

    @Override
    public void setLimit(int limit) {
        this.limit = limit;
    }

    @Override
    public int getTotal() {
        return total;
    }

    @Override
    public void setTotal(int total) {
        this.total = total;
    }
}
