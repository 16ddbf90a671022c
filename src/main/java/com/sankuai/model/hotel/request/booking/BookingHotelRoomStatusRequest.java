/*
 * Queries room availability for one hotel over a check-in to check-out range. Optional room type,
 * field selection and field exclusion are sent as query parameters, and the setters return this so
 * they can be chained. Nothing is cached: local() returns null, store() does nothing and
 * isLocalValid() is false, so every call goes to the network. After parsing, each room gets the
 * status id as its hotel id.
 */
package com.sankuai.model.hotel.request.booking;

import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.google.gson.JsonElement;
import com.sankuai.common.a.c_2;
import com.sankuai.model.CollectionUtils;

import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

public class BookingHotelRoomStatusRequest extends BookingRequestBase<BookingHotelRoomStatus> {

    private static final String PATH = "roomstatus";

    private long hotelId;

    /**
     * Both dates are epoch milliseconds, sent as plain decimal strings.
     */
    private long checkInDate;

    private long checkoutDate;

    private String roomType;

    private String fields;

    private String exclusionFields;

    public BookingHotelRoomStatusRequest(long hotelId) {
        super();
        this.hotelId = hotelId;
        // Check-out is exactly one DateUtils.DAY_IN_MILLIS (86,400,000 ms) after the check-in
        // value taken from c_2.a().
        checkInDate = c_2.a().getTimeInMillis();
        checkoutDate = checkInDate + DateUtils.DAY_IN_MILLIS;
    }

    public BookingHotelRoomStatusRequest(long hotelId, long checkinDate, long checkoutDate) {
        // The caller's dates are used as given; nothing here orders or validates them.
        this.hotelId = hotelId;
        this.checkInDate = checkinDate;
        this.checkoutDate = checkoutDate;
    }

    public BookingHotelRoomStatusRequest setDate(long checkinDate, long checkoutDate) {
        this.checkInDate = checkinDate;
        this.checkoutDate = checkoutDate;
        return this;
    }

    public BookingHotelRoomStatusRequest setRoomType(String roomType) {
        this.roomType = roomType;
        return this;
    }

    public BookingHotelRoomStatusRequest setFields(String fields) {
        this.fields = fields;
        return this;
    }

    /**
     * Sent under the parameter name "exclusion".
     */
    public BookingHotelRoomStatusRequest exclusions(String fields) {
        this.exclusionFields = fields;
        return this;
    }


    @Override
    protected BookingHotelRoomStatus local() {
        return null;
    }

    @Override
    protected void store(BookingHotelRoomStatus data) {

    }


    @Override
    protected HttpUriRequest genHttpRequest() {
        return new HttpGet(getUrl());
    }

    @Override
    protected Set<BasicNameValuePair> getRequestParams() {
        // LinkedHashSet keeps insertion order, so checkinDate and checkoutDate always come first.
        // The optional pairs follow only when non-empty, and an empty string is skipped just like
        // null.
        Set<BasicNameValuePair> params = new LinkedHashSet<BasicNameValuePair>();
        params.add(new BasicNameValuePair("checkinDate", String.valueOf(checkInDate)));
        params.add(new BasicNameValuePair("checkoutDate", String.valueOf(checkoutDate)));
        if (!TextUtils.isEmpty(roomType)) {
            params.add(new BasicNameValuePair("roomType", roomType));
        }
        if (!TextUtils.isEmpty(fields)) {
            params.add(new BasicNameValuePair("fields", fields));
        }
        if (!TextUtils.isEmpty(exclusionFields)) {
            params.add(new BasicNameValuePair("exclusion", exclusionFields));
        }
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

    @Override
    protected BookingHotelRoomStatus convertDataElement(JsonElement jsonElement) {
        BookingHotelRoomStatus roomStatus = super.convertDataElement(jsonElement);
        // rooms do not carry their hotel id, copy it over from the status
        if (roomStatus != null && !CollectionUtils.isEmpty(roomStatus.getRooms())) {
            // Each room gets roomStatus.getId(), not this request's hotelId. A null status or an
            // empty room list is returned unchanged.
            long hotelId = roomStatus.getId();
            for (BookingHotelRoom room : roomStatus.getRooms()) {
                room.setHotelId(hotelId);
            }
        }
        return roomStatus;
    }

    protected String getUrl() {
        Uri.Builder builder = Uri.parse("http://api.travel-app.example/hotel/v2/zl/hotel").buildUpon();
        builder.appendEncodedPath(String.valueOf(hotelId));
        builder.appendEncodedPath(PATH);
        // Example: hotel 7 with only the dates set yields a path ending "hotel/7/roomstatus" with
        // the query checkinDate=...&checkoutDate=....
        for (BasicNameValuePair params : getRequestParams()) {
            builder.appendQueryParameter(params.getName(), params.getValue());
        }
        return builder.build().toString();
    }

}
