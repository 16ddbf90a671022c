/*
 * Fetches partner information for one hotel for the signed-in user over HTTPS. The user id and
 * hotel id go in the path, and the account token is the only query parameter. Nothing is cached:
 * local() returns null, store() ignores the data and isLocalValid() is false.
 */
package com.sankuai.model.hotel.request.booking;

import android.net.Uri;

import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

public class BookingPartnerInfoRequest extends TokenBookingRequestBase<PartnerInfo> {
    /**
     * Example: user 5 and hotel 30 give the path "5/hotel/30/partner/info".
     */
    private final String PATH = "%d/hotel/%d/partner/info";

    private long hotelId;

    public BookingPartnerInfoRequest(long hotelId) {
        super();
        this.hotelId = hotelId;
    }


    @Override
    protected PartnerInfo local() {
        return null;
    }

    @Override
    protected void store(PartnerInfo data) {

    }

    @Override
    protected HttpUriRequest genHttpRequest() {
        return new HttpGet(getUrl());
    }

    @Override
    protected Set<BasicNameValuePair> getRequestParams() {
        Set<BasicNameValuePair> params = new LinkedHashSet<BasicNameValuePair>();
        // A new set is built on each call, so every URL carries the current token exactly once.
        params.add(new BasicNameValuePair("token", accountProvider.getToken()));
        return params;
    }

    @Override
    public Uri getDataUri() {
        return null;
    }

    @Override
    public boolean isLocalValid() {
        return false;
    }

    private String getUrl() {
        Uri.Builder builder = Uri.parse("https://api.travel-app.example/hotel/v2/zl/user").buildUpon();
        builder.appendEncodedPath(String.format(PATH, accountProvider.getUserId(), hotelId));
        for (BasicNameValuePair params : getRequestParams()) {
            builder.appendQueryParameter(params.getName(), params.getValue());
        }
        return builder.build().toString();
    }


}
