/*
 * Builds the hotel search URL for one city by formatting the city id into the path; city 10 yields
 * a path ending "hotel/search/10". All other request behavior is inherited.
 */
package com.sankuai.model.hotel.request;

import android.net.Uri;

public class HotelListRequest extends AbstractHotelListRequest {
    private static final String METHOD = "hotel/search/%d";

    public HotelListRequest(long cityId) {
        super(cityId);
    }

    @Override
    protected String getBasicUrl() {
        Uri.Builder builder = Uri.parse("http://api.travel-app.example/hotel/v2").buildUpon();
        builder.appendEncodedPath(String.format(METHOD, cityId));
        return builder.build().toString();
    }
}
