/*
 * Builds a GET request for street-view map data around a point, decoded as StreetMapRes. Callers
 * set any of six optional integer fields, and buildUrl turns each non-null one into a query
 * parameter on the fixed endpoint. The parameters always appear in the same order, whichever of
 * them were set.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.StreetMapRes;

/**
 *  街景地图 地图定位
 */
public final class StreetmapBin extends BaseGetRequestBin {

    private final String apiUrl = "http://mapi.service.example/poi/paipai/streetsnap/streetmap.bin";
    private final Integer idempotency = 1;
    private final Integer signature = 0;

    /**
     * Failover is on here, as it is for most read requests in this package; the inherited base
     * class decides what each flag does.
     */
    public StreetmapBin() {
        protocolType = 1;
        decoder = StreetMapRes.DECODER;
        isFailOver = true;
        isFabricate = false;
        isSignature = false;
    }

    /**
     *  经度
     */
    public java.lang.Integer lng;

    /**
     *  纬度
     */
    public java.lang.Integer lat;

    /**
     *  用户当前经度
     */
    public java.lang.Integer userlng;

    /**
     *  用户当前纬度
     */
    public java.lang.Integer userlat;

    /**
     *  半径(单位米)
     */
    public java.lang.Integer radius;

    /**
     *  zoom(默认15)
     */
    public java.lang.Integer zoom;

    @Override
    protected String buildUrl() {
        // Each field is checked for null on its own, so any subset can be sent. For example,
        // lng=120, lat=30 and radius=500 with the rest null yields "?lng=120&lat=30&radius=500".
        // Coordinates are Integer here, so they go out as whole numbers through toString.
        Uri.Builder builder = Uri.parse(apiUrl).buildUpon();
        if (lng != null) {
            builder.appendQueryParameter("lng", lng.toString());
        }
        if (lat != null) {
            builder.appendQueryParameter("lat", lat.toString());
        }
        if (userlng != null) {
            builder.appendQueryParameter("userlng", userlng.toString());
        }
        if (userlat != null) {
            builder.appendQueryParameter("userlat", userlat.toString());
        }
        if (radius != null) {
            builder.appendQueryParameter("radius", radius.toString());
        }
        if (zoom != null) {
            builder.appendQueryParameter("zoom", zoom.toString());
        }
        return builder.toString();
    }
}
