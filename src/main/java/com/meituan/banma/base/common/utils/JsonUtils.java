/*
 * Converts between JSON text, parsed JsonElement trees and Java objects through one shared Gson
 * that every method gets from getGson, so all conversions use the same registered String
 * deserializer and adapter factory. Each method turns a Gson JsonParseException into a checked
 * BmJsonException, and other runtime exceptions pass through unchanged. Methods taking a
 * reflective Type serve generic targets that a plain Class cannot describe.
 */
package com.meituan.banma.base.common.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class JsonUtils {
    private static final Object lock = new Object();
    /**
     * Built on the first getGson call and reused by every conversion afterwards; it is never
     * reset.
     */
    private static Gson gson = null;

    public static <T> T fromJson3(String str, Class<T> cls) throws BmJsonException {
        try {
            return getGson().fromJson(str, cls);
        } catch (JsonParseException e) {
            throw new BmJsonException(e);
        }
    }

    public static String toJson2(Object obj) throws BmJsonException {
        try {
            return getGson().toJson(obj);
        } catch (JsonParseException e) {
            throw new BmJsonException(e);
        }
    }

    public static <T> T fromJsonElement(JsonElement jsonElement, Class<T> cls) throws BmJsonException {
        try {
            return getGson().fromJson(jsonElement, cls);
        } catch (JsonParseException e) {
            throw new BmJsonException(e);
        }
    }

    public static <T> T fromJsonElement(JsonElement element, Type type) throws BmJsonException {
        try {
            T fromJson = getGson().fromJson(element, type);
            return fromJson;
        } catch (JsonParseException e) {
            throw new BmJsonException(e);
        }
    }

    /**
     * Parses the text as a JsonArray, then converts each element with the given Class, so every
     * list entry is a T; an empty array gives an empty list. Null input, for which Gson returns
     * null, ends in the not-an-array exception.
     */
    public static <T> List<T> fromJsonList(String strJson, Class<T> clazz) throws BmJsonException {
        try {
            JsonElement jelement = getGson().fromJson(strJson, JsonArray.class);
            if (jelement != null && jelement.isJsonArray()) {
                List<T> list = new ArrayList();
                JsonArray array = jelement.getAsJsonArray();
                int N = array.size();
                for (int i = 0; i < N; i++) {
                    list.add(getGson().fromJson(array.get(i), clazz));
                }
                return list;
            }
            throw new BmJsonException("json is not a json array");
        } catch (JsonParseException e) {
            throw new BmJsonException(e);
        }
    }

    public static <T> T fromJson2(String str, Type type) throws BmJsonException {
        try {
            return getGson().fromJson(str, type);
        } catch (JsonParseException e) {
            throw new BmJsonException(e);
        }
    }

    public static Gson getGson() {
        if (gson == null) {
            synchronized (lock) {
                // The second check inside the lock keeps a thread that waited on the lock from
                // replacing an instance another thread has just built.
                if (gson == null) {
                    gson = new GsonBuilder().registerTypeAdapter(String.class, new StringJsonDeserializer()).registerTypeAdapterFactory(new DummyBundleTypeAdapterFactory()).create();
                }
            }
        }
        return gson;
    }
}
