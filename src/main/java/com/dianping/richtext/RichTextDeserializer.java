package com.dianping.richtext;

import com.dianping.richtext.model.ButterflyContentInfo;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Reads a ButterflyContentInfo, or a subclass of it, into the type asked for, by its
 * SerializedName keys.
 */
class RichTextDeserializer implements JsonDeserializer<ButterflyContentInfo> {

    private static final Gson PLAIN = new Gson();

    @Override
    public ButterflyContentInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        return PLAIN.fromJson(json, typeOfT);
    }
}
