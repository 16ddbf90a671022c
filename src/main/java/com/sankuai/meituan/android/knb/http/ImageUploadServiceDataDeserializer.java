/*
 * Turns a JSON object into ImageUploadServiceData by reading only its "data" member with a fresh
 * Gson; it returns null when that member is absent or cannot be parsed.
 */
package com.sankuai.meituan.android.knb.http;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sankuai.meituan.android.knb.image.ImageUploadServiceData;

import java.lang.reflect.Type;

public class ImageUploadServiceDataDeserializer implements JsonDeserializer {

    public ImageUploadServiceData deserializeData(JsonElement json,
            Type typeOfT,
            JsonDeserializationContext context) throws
            JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();
        // Any parse error is swallowed, so callers get null rather than an exception for bad
        // "data" content.
        if (jsonObject.has("data")) {
            try {
                return new Gson().fromJson(jsonObject.get("data"), ImageUploadServiceData.class);
            } catch (Exception e) {
                //ignore
            }
        }
        return null;
    }

    @Override
    public Object deserialize(JsonElement json,
            Type typeOfT,
            JsonDeserializationContext context) throws JsonParseException {
        // The interface method just delegates, returning ImageUploadServiceData typed as Object.
        return deserializeData(json, typeOfT, context);
    }
}
