/*
 * Searches a city's hotels by keyword and returns an ExtrasList of hotels with a total count.
 * convert looks for the data element or an "error" element at the root. convertDataElement falls
 * back to the "recommend" block when the search matched nothing. Results are written locally but
 * never read back, because isLocalValid always returns false.
 */
package com.sankuai.model.hotel.request;

import android.net.Uri;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sankuai.model.CollectionUtils;
import com.sankuai.model.hotel.dao.Hotel;
import com.sankuai.model.pager.ExtrasList;

import java.io.IOException;
import java.util.List;

import lombok.SneakyThrows;

public class HotelSearchRequest extends AbstractHotelListRequest {
    private static final String METHOD = "hotel/search/%d/keywords";
    private String key;

    public HotelSearchRequest(long cityId, String key) {
        super(cityId);
        this.key = key;
    }

    @Override
    protected String getBasicUrl() {
        Uri.Builder builder = Uri.parse("http://api.travel-app.example/hotel/v2").buildUpon();
        builder.appendEncodedPath(String.format(METHOD, cityId));
        // appendQueryParameter encodes the keyword, unlike the already-encoded path segment above.
        builder.appendQueryParameter("q", key);
        return builder.build().toString();
    }

    @Override
    public Uri getDataUri() {
        return super.getDataUri();
    }

    @Override
    protected void store(ExtrasList<Hotel> data) {
        if (data != null) {
            List<Hotel> hotels = data.getData();
            if (!CollectionUtils.isEmpty(hotels)) {
                // Only non-empty pages are inserted, and no modification time is stamped here.
                insertAll(hotels);
            }
        }
    }

    @Override
    public boolean isLocalValid() {
        return false;
    }

    @Override
    @SneakyThrows
    public ExtrasList<Hotel> convert(JsonElement json) {
        if (json.isJsonObject()) {
            JsonObject obj = json.getAsJsonObject();

            String dataName = dataElementName();
            if (obj.has(dataName)) {
                return convertDataElement(obj.get(dataName));
            } else if (obj.has("error")) {
                // convertErrorElement may throw. If it returns normally, the IOException below is
                // still thrown, so a response without data never yields a value.
                convertErrorElement(obj.get("error"));
            }
            throw new IOException("Fail to get data");
        } else {
            throw new JsonParseException("Root is not JsonObject");
        }
    }

    @Override
    protected ExtrasList<Hotel> convertDataElement(JsonElement json) {
        JsonObject jsonObject = json.getAsJsonObject();
        SearchResult result = null;
        ExtrasList<Hotel> extrasList = new ExtrasList<Hotel>();
        if (jsonObject.has("result")) {
            result = gson.fromJson(jsonObject.get("result"), SearchResult.class);
        }

        // without matches, fall back to the recommended hotels and report a total of zero
        if (result == null || result.getCount() == 0) {
            // Example: a result count of 0 with a recommend block of 5 hotels gives data of 5
            // hotels and total 0. Without a recommend block the data stays unset.
            if (jsonObject.has("recommend")) {
                SearchResult recommend = gson.fromJson(jsonObject.get("recommend"), SearchResult.class);
                extrasList.setData(recommend.getHotels());
            }
            extrasList.setTotal(0);
        } else {
            extrasList.setData(result.getHotels());
            // The total is the server's count, not the size of the returned list.
            extrasList.setTotal(result.getCount());
        }
        return extrasList;
    }

}
