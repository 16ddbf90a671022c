package com.sankuai.meituan.pai.model.datarequest.street.request;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.dataservice.mapi.MApiResponse;
import com.sankuai.meituan.pai.base.PaiApplication;
import com.sankuai.meituan.pai.model.HomePageSearchRes;
import com.sankuai.meituan.pai.model.datarequest.DataSource;
import com.sankuai.meituan.pai.model.datarequest.params.RequestParams;
import com.sankuai.meituan.pai.network.api.model.StreetPoi;
import com.sankuai.meituan.pai.street.api.PoiSearchClient;
import com.sankuai.meituan.pai.util.MApiUtils;
import com.sankuai.model.pager.PageRequest;
import com.sankuai.model.pager.Paging;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A page of the street points around a place (latitude, longitude: degrees times 1E6) whose name
 * holds the point name: the app's search request (task/homepagesearch, as street/api/PoiSearchClient
 * asks it), run blocking on the loader's thread. The total is the count of its exact and similar
 * matches; a failed call or an answer with a code other than 0 throws.
 */
public class StreetPoiRequest implements PageRequest<List<StreetPoi>> {

    private final RequestParams params;
    private int start;
    private int limit;
    private int total;

    public StreetPoiRequest(RequestParams params, int start, int limit) {
        this.params = params;
        this.start = start;
        this.limit = limit;
    }

    @Override
    public List<StreetPoi> execute(DataSource source) throws IOException {
        MApiResponse response = MApiUtils.getInstance(PaiApplication.getAppContext()).mApiService
                .execSync(PoiSearchClient.request(params).getRequest());
        if (!response.isSuccess() || !(response.getData() instanceof DPObject)) {
            throw new IOException(response.getMsg() != null ? response.getMsg().getContent() : "search failed");
        }
        HomePageSearchRes res;
        try {
            res = ((DPObject) response.getData()).decodeToObject(HomePageSearchRes.DECODER);
        } catch (ArchiveException e) {
            throw new IOException(e);
        }
        if (res == null || res.code != 0) {
            throw new IOException(res != null ? res.msg : "search failed");
        }
        List<StreetPoi> all = PoiSearchClient.toStreetPois(res);
        total = all.size();
        int from = Math.min(start, total);
        return new ArrayList<StreetPoi>(all.subList(from, Math.min(from + limit, total)));
    }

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
