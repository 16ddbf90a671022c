/*
 * Deserializes a booking order with a plain Gson. First it lifts the "guests", "hotelInfo" and
 * "details" members out of the JSON, then stores each on the order as its raw JSON text. A member
 * that is absent or has the wrong shape leaves that field as an empty string.
 */
package com.sankuai.model.hotel.request.booking;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sankuai.model.hotel.dao.BookingOrder;

import java.lang.reflect.Type;

public class BookingOrderDeserializer implements JsonDeserializer<BookingOrder> {
    /**
     * This Gson has no custom deserializer registered, so the fromJson call below does not come
     * back into deserialize.
     */
    private static final Gson gson = new Gson();

    @Override
    public BookingOrder deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {

        JsonObject jsonObject = json.getAsJsonObject();

        // nested structures are kept on the order as raw JSON strings
        String guests = "";
        if (jsonObject.has("guests") && jsonObject.get("guests").isJsonArray()) {
            guests = jsonObject.get("guests").getAsJsonArray().toString();
            // Removing the member changes the caller's JsonObject and keeps Gson from mapping the
            // nested structure onto the order's String field.
            jsonObject.remove("guests");
        }

        String hotelInfo = "";
        if (jsonObject.has("hotelInfo") && jsonObject.get("hotelInfo").isJsonObject()) {
            hotelInfo = jsonObject.get("hotelInfo").getAsJsonObject().toString();
            jsonObject.remove("hotelInfo");
        }

        String details = "";
        if (jsonObject.has("details") && jsonObject.get("details").isJsonArray()) {
            details = jsonObject.get("details").getAsJsonArray().toString();
            jsonObject.remove("details");
        }

        // json and jsonObject are the same object, so the removals above apply to this parse.
        BookingOrder order = gson.fromJson(json, typeOfT);
        order.setGuests(guests);
        order.setHotelInfo(hotelInfo);
        order.setDetails(details);
        return order;
    }
}
