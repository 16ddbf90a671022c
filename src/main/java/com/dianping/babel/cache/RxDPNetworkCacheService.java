/*
 * Stores and reads API responses, picking a table from each request's cache type and keying rows
 * by URL. get() returns an Observable that does the table read only when subscribed and emits one
 * Response: an invalid marker on a miss, else the stored bytes and headers with validity from
 * fresh(). put() writes the body with the current time and the headers as a JSON string, which
 * headers() turns back into a map.
 */
package com.dianping.babel.cache;

import android.content.Context;

import com.dianping.babel.Request;
import com.dianping.babel.Response;
import com.dianping.dataservice.cache.ICacheDBOperate;
import com.dianping.dataservice.cache.impl.Cache;
import com.dianping.dataservice.cache.impl.CacheDBOperateImpl;
import com.dianping.dataservice.mapi.impl.DPCacheDatabaseHelper;
import com.dianping.util.DateUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;

/**
 * The API client's cache, in the API cache database (CRITICAL in c0, SERVICE in c2, the rest in
 * c1), keyed by URL. An entry read back is valid when it is fresh for the request's cache use:
 * NORMAL five minutes, HOURLY an hour, DAILY since the start of the day, the others always.
 */
public class RxDPNetworkCacheService {
    private final ICacheDBOperate critical;
    private final ICacheDBOperate normal;
    private final ICacheDBOperate service;

    public RxDPNetworkCacheService(Context context) {
        DPCacheDatabaseHelper helper = new DPCacheDatabaseHelper(context.getApplicationContext());
        critical = new CacheDBOperateImpl(helper, "c0");
        normal = new CacheDBOperateImpl(helper, "c1");
        service = new CacheDBOperateImpl(helper, "c2");
    }

    private ICacheDBOperate table(Request request) {
        if (request.getCacheType() == CacheType.CRITICAL) return critical;
        if (request.getCacheType() == CacheType.SERVICE) return service;
        return normal;
    }

    public Observable<Response> get(final Request request) {
        return Observable.fromCallable(new Callable<Response>() {
            @Override
            public Response call() {
                Cache entry = table(request).getEntry(request.getUrl());
                if (entry == null) {
                    // Null data makes isValid false, so a caller sees a miss like a stale entry;
                    // the extra field carries the marker text.
                    return new Response(0, null, null, null, "no cache", false, 0);
                }
                Response response = new Response(200, entry.data, headers(entry.headers), null, null, true, entry.time);
                // Replaces the constructor's data-only validity with data plus freshness; a NORMAL
                // entry six minutes old keeps its bytes but is invalid.
                response.setValid(entry.data != null && fresh(request.getCacheType(), entry.time));
                return response;
            }
        });
    }

    public boolean put(Request request, Response response) {
        // A body-less response is not cached, and put reports false.
        if (response.getData() == null) {
            return false;
        }
        String headers = response.getHeaders() == null ? null : new JSONObject(response.getHeaders()).toString();
        return table(request).insertEntry(request.getUrl(), response.getData(), System.currentTimeMillis(), headers);
    }

    static boolean fresh(CacheType type, long time) {
        long now = System.currentTimeMillis();
        long age = now - time;
        switch (type) {
            case NORMAL:
                // Example: saved 300,000 ms ago passes NORMAL, 300,001 ms fails; a save time in
                // the future gives a negative age and fails every bounded type.
                return age >= 0 && age <= 5 * 60 * 1000;
            case HOURLY:
                return age >= 0 && age <= 3600 * 1000;
            case DAILY:
                // DAILY has no fixed length: it compares the save time with
                // DateUtils.getDayStart(now) instead of an age limit.
                return age >= 0 && time >= DateUtils.getDayStart(now);
            default:
                // CRITICAL, SERVICE and DISABLED entries never go stale.
                return true;
        }
    }

    private static HashMap<String, String> headers(String json) {
        if (json == null) return null;
        HashMap<String, String> map = new HashMap<String, String>();
        try {
            JSONObject o = new JSONObject(json);
            for (java.util.Iterator<String> it = o.keys(); it.hasNext(); ) {
                String key = it.next();
                map.put(key, o.getString(key));
            }
        } catch (JSONException e) {
            // Malformed stored headers give null headers rather than a partial map.
            return null;
        }
        return map;
    }
}
