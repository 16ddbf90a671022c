/*
 * Queries map tasks around a point by GET, using a centre, a radius, group ids, the user's own
 * position and a zoom level. It differs from the other GET requests here by setting isFabricate to
 * true, with isFailOver also true. Replies are decoded as MapTaskRes.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;
import android.net.Uri.Builder;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.MapTaskRes;

public final class MapBin extends BaseGetRequestBin {
    private final String apiUrl = "https://api.service.example/poi/paipai/task/map.bin";
    private final Integer idempotency = Integer.valueOf(1);
    private final Integer signature = Integer.valueOf(0);

    public Long lat;
    public Long lng;
    public Integer radius;
    public String groupids;
    public Long userlng;
    public Long userlat;
    public Integer zoom;

    public MapBin() {
        this.protocolType = 1;
        this.decoder = MapTaskRes.DECODER;
        this.isFailOver = true;
        this.isFabricate = true;
        this.isSignature = false;
    }

    @Override
    protected String buildUrl() {
        // The parameters are appended in this order: lng, lat, radius, groupids, userlng, userlat,
        // zoom. Any null field is skipped. groupids is sent as one string, just as the caller gave
        // it. For example, lng=1, lat=2 and zoom=15 give ?lng=1&lat=2&zoom=15.
        Builder builder = Uri.parse(apiUrl).buildUpon();
        if (lng != null) {
            builder.appendQueryParameter("lng", lng.toString());
        }
        if (lat != null) {
            builder.appendQueryParameter("lat", lat.toString());
        }
        if (radius != null) {
            builder.appendQueryParameter("radius", radius.toString());
        }
        if (groupids != null) {
            builder.appendQueryParameter("groupids", groupids);
        }
        if (userlng != null) {
            builder.appendQueryParameter("userlng", userlng.toString());
        }
        if (userlat != null) {
            builder.appendQueryParameter("userlat", userlat.toString());
        }
        if (zoom != null) {
            builder.appendQueryParameter("zoom", zoom.toString());
        }
        return builder.toString();
    }
}
