package com.meituan.android.common.locate.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Set;

/**
 * Wrapper around a Gson JsonObject. With a null inner object, the mutators do nothing and the
 * queries return null or false.
 */
public class GoogleJsonWrapper$MyJsonObject
{

    JsonObject jsonObject = null;

    public GoogleJsonWrapper$MyJsonObject()
    {
        jsonObject = new JsonObject();
    }

    public GoogleJsonWrapper$MyJsonObject(JsonObject json)
    {
        jsonObject = json;
    }

    /**
     * value must not be null, or this throws before anything is added.
     */
    public void add(String property, GoogleJsonWrapper$MyJsonArray value)
    {
        if (jsonObject != null) {
            JsonArray jsonArray = value.getJsonArray();
            jsonObject.add(property, jsonArray);
        }
    }

    public void add(String property, GoogleJsonWrapper$MyJsonElement value)
    {
        if (jsonObject != null) {
            JsonElement jsonElement = value.getJsonElement();
            jsonObject.add(property, jsonElement);
        }
    }

    /**
     * Always returns a wrapper, even when the property was absent; in that case the wrapper holds
     * null.
     */
    public GoogleJsonWrapper$MyJsonElement remove(String property)
    {
        return jsonObject == null ? null :
               new GoogleJsonWrapper$MyJsonElement(jsonObject.remove(property));
    }


    public void addProperty(String property, String value)
    {
        if (jsonObject != null) {
            jsonObject.addProperty(property, value);
        }
    }


    public void addProperty(String property, Number value)
    {
        if (jsonObject != null) {
            jsonObject.addProperty(property, value);
        }
    }

    public void addProperty(String property, Boolean value)
    {
        if (jsonObject != null) {
            jsonObject.addProperty(property, value);
        }
    }

    public void addProperty(String property, Character value)
    {
        if (jsonObject != null) {
            jsonObject.addProperty(property, value);
        }
    }


    /**
     * Entries hold raw Gson JsonElements, not wrappers.
     */
    public Set<Map.Entry<String, JsonElement>> entrySet()
    {
        return jsonObject == null ? null : jsonObject.entrySet();
    }


    public boolean has(String memberName)
    {
        return jsonObject == null ? false : jsonObject.has(memberName);
    }

    /**
     * Unlike remove, an absent member gives null rather than an empty wrapper.
     */
    public GoogleJsonWrapper$MyJsonElement get(String memberName)
    {
        if (jsonObject == null) {
            return null;
        }

        JsonElement je = jsonObject.get(memberName);
        return je == null ? null : new GoogleJsonWrapper$MyJsonElement(je);

    }


    /**
     * An absent member gives a wrapper around null. A member of another kind throws
     * ClassCastException.
     */
    public GoogleJsonWrapper$MyJsonPrimitive getAsJsonPrimitive(String memberName)
    {
        return jsonObject == null ? null :
               new GoogleJsonWrapper$MyJsonPrimitive(jsonObject.getAsJsonPrimitive(memberName));
    }


    public GoogleJsonWrapper$MyJsonArray getAsJsonArray(String memberName)
    {
        return jsonObject == null ? null :
               new GoogleJsonWrapper$MyJsonArray(jsonObject.getAsJsonArray(memberName));
    }


    public GoogleJsonWrapper$MyJsonObject getAsJsonObject(String memberName)
    {
        return jsonObject == null ? null :
               new GoogleJsonWrapper$MyJsonObject(jsonObject.getAsJsonObject(memberName));
    }

    /**
     * Same rules as the array wrapper: same inner object or equal contents. Two null inner objects
     * are equal.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj == this) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (!(obj instanceof GoogleJsonWrapper$MyJsonObject)) {
            return false;
        }

        JsonObject j =
            ((GoogleJsonWrapper$MyJsonObject) obj).jsonObject;

        if (j == this.jsonObject) {
            return true;
        }

        return this.jsonObject == null ? false : this.jsonObject.equals(j);
    }


    @Override
    public int hashCode()
    {
        // A null inner object hashes to -1, not 0 as in the array wrapper.
        return this.jsonObject == null ? -1 : this.jsonObject.hashCode();
    }

    @Override
    public String toString()
    {
        return jsonObject == null ? null : jsonObject.toString();
    }
}
