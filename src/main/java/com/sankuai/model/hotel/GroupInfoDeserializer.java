/*
 * Gson deserializer for GroupInfo that keeps an unavailableDate JSON object as its raw JSON text
 * in a string field, while a plain Gson maps every other field.
 */
package com.sankuai.model.hotel;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sankuai.model.hotel.dao.GroupInfo;

import java.lang.reflect.Type;

public class GroupInfoDeserializer implements JsonDeserializer<GroupInfo> {
    /**
     * A plain Gson without this adapter, so the fromJson call below does not come back into this
     * method.
     */
    private static final Gson gson = new Gson();

    @Override
    public GroupInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        JsonObject jObject = json.getAsJsonObject();
        // Any other case, including a plain string value, ends as an empty string, because the
        // setter below overwrites whatever Gson parsed.
        String unavailableDate = "";
        if (jObject.has("unavailableDate") && jObject.get("unavailableDate").isJsonObject()) {
            unavailableDate = jObject.get("unavailableDate").getAsJsonObject().toString();
            // The key is removed so Gson does not try to read an object into a String field. This
            // also changes the caller's JsonObject.
            jObject.remove("unavailableDate");
        }
        GroupInfo groupInfo = gson.fromJson(json, typeOfT);
        groupInfo.setUnavailableDate(unavailableDate);
        return groupInfo;
    }
}
