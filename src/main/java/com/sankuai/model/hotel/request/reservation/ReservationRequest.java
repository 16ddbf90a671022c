/*
 * Submits a reservation form for one hotel on behalf of a user and returns the new appointment id.
 * The URL is built from the user id, hotel id and token. The body is a form entity made from the
 * form's pairs, and the response object's aptId becomes the result.
 */
package com.sankuai.model.hotel.request.reservation;

import android.net.Uri;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sankuai.model.RequestUtils;
import com.sankuai.model.hotel.request.HotelTokenGeneralRequest;

import org.apache.http.client.methods.HttpUriRequest;

public class ReservationRequest extends HotelTokenGeneralRequest<Long> {
    static final String API_POST = "user/%d/hotel/%d/appointment";

    private final long userId;
    private final long hotelId;
    private final String token;
    private final ReservationForm form;

    public ReservationRequest(long userId, long hotelId, String token, ReservationForm form) {
        this.userId = userId;
        this.hotelId = hotelId;
        this.token = token;
        this.form = form;
    }

    @Override
    public HttpUriRequest getHttpUriRequest() {
        Uri.Builder builder = Uri.parse("https://api.hotel-service.example/hotel/v2").buildUpon();
        // For example, user 42 and hotel 7 give user/42/hotel/7/appointment.
        builder.appendEncodedPath(String.format(API_POST, userId, hotelId));
        builder.appendQueryParameter("token", token);
        return RequestUtils.buildFormEntityRequest(builder.build().toString(), ReservationForm.convert2ListPair(form));
    }

    @Override
    protected Long convertDataElement(JsonElement element) {
        // Gson throws if the data element is not a JSON object.
        JsonObject obj = element.getAsJsonObject();
        // The conditional's type is Long, so a missing aptId yields null without unboxing.
        return obj.has("aptId") ? obj.get("aptId").getAsLong() : null;
    }

}
