/*
 * Builds a GET request for a task list sorted by distance from a location, decoded as TaskListRes.
 * Callers fill any of eight optional fields, with coordinates as Long, and buildUrl appends each
 * non-null one as a query parameter in a fixed order. Unlike the other requests here, isFabricate
 * is true.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.TaskListRes;

/**
 * 排排 任务脸距离列表
 */
public final class TasklistBin extends BaseGetRequestBin {

    private final String apiUrl = "https://mapi.service.example/poi/paipai/task/tasklist.bin";
    private final Integer idempotency = 1;
    private final Integer signature = 0;

    public TasklistBin() {
        protocolType = 1;
        decoder = TaskListRes.DECODER;
        isFailOver = true;
        isFabricate = true;
        isSignature = false;
    }

    /**
     *  经度
     */
    public java.lang.Long lng;

    /**
     *  纬度
     */
    public java.lang.Long lat;

    /**
     *  半径(单位米)
     */
    public java.lang.Integer radius;

    /**
     *  poi组ID
     */
    public java.lang.String groupids;

    /**
     *  second 页码从第1页开始
     */
    public java.lang.Integer page;

    /**
     *  second 偏移量
     */
    public java.lang.Integer size;

    /**
     *  用户当前经度
     */
    public java.lang.Long userlng;

    /**
     *  用户当前纬度
     */
    public java.lang.Long userlat;

    @Override
    protected String buildUrl() {
        Uri.Builder builder = Uri.parse(apiUrl).buildUpon();
        // For example, lng=120, lat=30, radius=1000, page=1 and size=20 gives
        // "?lng=120&lat=30&radius=1000&page=1&size=20". The user's own position, userlng and
        // userlat, is separate from the search center and comes last. groupids is a single string
        // sent as given and percent-encoded. Any null field is skipped on its own.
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
        if (page != null) {
            builder.appendQueryParameter("page", page.toString());
        }
        if (size != null) {
            builder.appendQueryParameter("size", size.toString());
        }
        if (userlng != null) {
            builder.appendQueryParameter("userlng", userlng.toString());
        }
        if (userlat != null) {
            builder.appendQueryParameter("userlat", userlat.toString());
        }
        return builder.toString();
    }
}
