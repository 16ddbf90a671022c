/*
 * Builds the room-status URL for one hotel and deal, and can narrow it to a time range. The blob
 * base class handles the fetch. The short constructor passes zero for both bounds, so no range is
 * sent.
 */
package com.sankuai.model.hotel.request.reservation;

import android.content.Context;
import android.net.Uri;

import com.sankuai.model.FileCache;
import com.sankuai.model.hotel.request.HotelBlobRequestBase;

public class RoomInfoRequest extends HotelBlobRequestBase<RoomInfo> {

    public static final String API_LIST = "hotel/%d/roomstatus";

    private FileCache cache;
    private long hotelId;
    private long dealId;
    private long start;
    private long end;

    public RoomInfoRequest(Context context, long hotelId, long dealId) {
        this(context, hotelId, dealId, 0, 0);
    }

    public RoomInfoRequest(Context context, long hotelId, long dealId, long start, long end) {
        super(context);
        cache = new FileCache(context);
        this.hotelId = hotelId;
        this.dealId = dealId;
        this.start = start;
        this.end = end;
    }

    @Override
    protected String getUrl() {
        Uri.Builder builder = Uri.parse("http://api.hotel-service.example/hotel/v2").buildUpon();
        builder.appendEncodedPath(String.format(API_LIST, hotelId));
        builder.appendQueryParameter("sourceId", String.valueOf(dealId));
        // A start of zero or less leaves the range open at the beginning.
        if (start > 0) {
            builder.appendQueryParameter("start", String.valueOf(start));
        }
        // An end is sent only if it is positive and later than start. So start 0, end 100 sends
        // just end, while start 200, end 100 sends just start.
        if (end > 0 && end > start) {
            builder.appendQueryParameter("end", String.valueOf(end));
        }
        return builder.build().toString();
    }

}
