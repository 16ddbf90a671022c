/*
 * Fetches one hotel by id and caches it in the local hotel table, stamping a modification time on
 * each store. local() and isLocalValid() read the same row by id. The cached copy counts as fresh
 * for thirty minutes after it was stored.
 */
package com.sankuai.model.hotel.request;

import android.net.Uri;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.sankuai.model.Clock;
import com.sankuai.model.hotel.dao.Hotel;
import com.sankuai.model.hotel.dao.HotelDao;

import java.util.List;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class HotelDetailRequest extends HotelRequestBase<Hotel> {
    public static final String API_ITEM = "hotel/detail";
    /**
     * Freshness window in milliseconds: 30 * 60 * 1000 = 1,800,000, which is thirty minutes.
     */
    private static final long VALIDITY = 30 * 60 * 1000;
    private final HotelDao dao;
    private long id;

    public HotelDetailRequest(long id) {
        super();
        this.id = id;
        dao = getDaoSession().getHotelDao();
    }

    @Override
    protected Hotel local() {
        return dao.load(id);
    }

    @Override
    protected void store(Hotel data) {
        if (data != null) {
            // isLocalValid compares against this timestamp, and it treats a row without one as
            // stale.
            data.setLastModified(Clock.currentTimeMillis());
            getDaoSession().getHotelDao().insertOrReplace(data);
        }
    }

    @Override
    protected Hotel convertDataElement(JsonElement json) {
        // the detail endpoint answers with a list holding a single hotel
        return gson.<List<Hotel>>fromJson(json, new TypeToken<List<Hotel>>() {
        }.getType()).get(0);
    }

    @Override
    public HttpUriRequest getHttpUriRequest() {
        Uri.Builder builder = Uri.parse("http://api.travel-app.example/hotel/v2").buildUpon();
        builder.appendEncodedPath(API_ITEM);
        // The id becomes the last path segment, so id 42 yields a path ending "hotel/detail/42".
        builder.appendEncodedPath(String.valueOf(id));
        return new HttpGet(builder.build().toString());
    }

    @Override
    public Uri getDataUri() {
        return null;
    }

    @Override
    public boolean isLocalValid() {
        Hotel hotel = dao.load(id);
        // Example: a row stored at time t and read at t + 1,800,000 ms is still valid, but one
        // millisecond later it is stale.
        return hotel != null && hotel.getLastModified() != null && Clock.currentTimeMillis() - hotel.getLastModified() <= VALIDITY;
    }

}
