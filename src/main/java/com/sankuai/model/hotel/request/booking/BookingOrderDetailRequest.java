/*
 * Loads one booking order for the signed-in user. The local row is used when it is under thirty
 * minutes old; otherwise the order comes from an HTTPS endpoint with the user id and order id in
 * the path and the account token in the query. Only the first order of the list response is used.
 * store() stamps the modification time that isLocalValid() later compares.
 */
package com.sankuai.model.hotel.request.booking;

import android.net.Uri;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.sankuai.model.Clock;
import com.sankuai.model.CollectionUtils;
import com.sankuai.model.hotel.dao.BookingOrder;

import java.util.List;
import java.util.Set;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

public class BookingOrderDetailRequest extends TokenBookingRequestBase<BookingOrder> {

    public static final String PATH = "%d/order/detail/%d";
    private final long orderId;

    public BookingOrderDetailRequest(long orderId) {
        super();
        this.orderId = orderId;
    }

    @Override
    protected HttpUriRequest genHttpRequest() {
        return new HttpGet(getUrl());
    }

    private String getUrl() {
        // Example: user 5 and order 9 give the path "5/order/detail/9", followed by the token
        // query parameter.
        return Uri.parse("https://api.travel-app.example/hotel/v2/zl/user")
                .buildUpon()
                .appendEncodedPath(String.format(PATH, accountProvider.getUserId(), orderId))
                .appendQueryParameter("token", accountProvider.getToken())
                .build().toString();
    }

    @Override
    protected Set<BasicNameValuePair> getRequestParams() {
        // The token is already in the URL built by getUrl, so no separate parameter set is
        // supplied.
        return null;
    }

    @Override
    protected BookingOrder local() {
        return getDaoSession().getBookingOrderDao().load(orderId);
    }

    @Override
    public void store(BookingOrder data) {
        if (data != null) {
            data.setLastModified(Clock.currentTimeMillis());
            // Replaces any cached row with the same key.
            getDaoSession().getBookingOrderDao().insertOrReplace(data);
        }
    }

    @Override
    public Uri getDataUri() {
        return null;
    }

    @Override
    public boolean isLocalValid() {
        BookingOrder order = getDaoSession().getBookingOrderDao().load(orderId);
        // 1,800,000 ms is thirty minutes, the same window as the hotel detail cache.
        return order != null && Clock.currentTimeMillis() - order.getLastModified() <= 1800000L;
    }

    @Override
    public BookingOrder convert(JsonElement json) {
        return super.convert(json);

    }

    @Override
    protected BookingOrder convertDataElement(JsonElement jsonElement) {
        List<BookingOrder> orders = gson.fromJson(jsonElement,
                new TypeToken<List<BookingOrder>>() {
                }.getType());
        // A null or empty list yields null, and store() then writes nothing.
        return CollectionUtils.isEmpty(orders) ? null : orders.get(0);
    }
}
