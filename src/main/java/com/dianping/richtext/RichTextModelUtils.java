/*
 * Holds one shared Gson instance for JSON conversion, with RichTextDeserializer handling
 * ButterflyContentInfo and all of its subclasses. Every other type uses Gson's default mapping.
 */
package com.dianping.richtext;

import com.dianping.richtext.model.ButterflyContentInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.Primitives;

import java.lang.reflect.Type;

public class RichTextModelUtils {

    /**
     * registerTypeHierarchyAdapter applies the adapter to subclasses too, not only the exact
     * class.
     */
    private static Gson gson = new GsonBuilder()
            .registerTypeHierarchyAdapter(ButterflyContentInfo.class, new RichTextDeserializer()).create();

    public static <T> T fromJson(String json, Class<T> classOfT) throws JsonSyntaxException {
        Object object = gson.fromJson(json, (Type) classOfT);
        // Primitives.wrap lets a primitive class be requested. For example, fromJson("3",
        // int.class) casts through Integer.class and returns 3 instead of throwing
        // ClassCastException.
        return Primitives.wrap(classOfT).cast(object);
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

}
