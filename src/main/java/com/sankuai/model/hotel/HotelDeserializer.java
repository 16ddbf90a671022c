/*
 * Gson deserializer for Hotel that stores a groupInfo JSON array as its raw JSON text, since Hotel
 * keeps groupInfo in a string column, while a plain Gson maps the rest.
 */
package com.sankuai.model.hotel;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sankuai.model.hotel.dao.Hotel;

import java.lang.reflect.Type;

public class HotelDeserializer implements JsonDeserializer<Hotel> {
    /**
     * A plain Gson without this adapter, so the parsing below does not come back into this method.
     */
    private static final Gson gson = new Gson();

    @Override
    public Hotel deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        JsonObject jObject = json.getAsJsonObject();
        String groupInfo = "";
        if (jObject.has("groupInfo") && jObject.get("groupInfo").isJsonArray()) {
            groupInfo = jObject.get("groupInfo").getAsJsonArray().toString();
            // The key is removed before parsing so Gson does not read an array into a String,
            // which edits the caller's object. Any non-array value ends as an empty string,
            // because the setter below overwrites it.
            jObject.remove("groupInfo");
        }
        Hotel hotel = gson.fromJson(json, typeOfT);
        hotel.setGroupInfo(groupInfo);
        return hotel;
    }
}
