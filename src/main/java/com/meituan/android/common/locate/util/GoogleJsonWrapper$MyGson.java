package com.meituan.android.common.locate.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * Thin wrapper over Gson. Every method returns null, or does nothing, while myGson is null.
 */
public class GoogleJsonWrapper$MyGson
{
    Gson myGson = new Gson();

    public <T> TypeAdapter<T> getAdapter(TypeToken<T> type)
    {
        return myGson == null ? null : myGson.getAdapter(type);
    }

    public <T> TypeAdapter<T> getDelegateAdapter(
        TypeAdapterFactory skipPast, TypeToken<T> type)
    {
        return myGson == null ? null :
            myGson.getDelegateAdapter(skipPast, type);

    }


    /**
     * Delegates through a TypeToken, so it shares the same null handling.
     */
    public <T> TypeAdapter<T> getAdapter(Class<T> type)
    {
        return getAdapter(TypeToken.get(type));
    }

    public GoogleJsonWrapper$MyJsonElement toJsonTree(Object src)
    {
        return myGson == null ? null :
            new GoogleJsonWrapper$MyJsonElement(myGson.toJsonTree(src));
    }

    public GoogleJsonWrapper$MyJsonElement toJsonTree(Object src, Type typeOfSrc)
    {
        return myGson == null ? null :
            new GoogleJsonWrapper$MyJsonElement(myGson.toJsonTree(src, typeOfSrc));
    }

    public String toJson(Object src)
    {
        return myGson == null ? null : myGson.toJson(src);
    }

    public String toJson(Object src, Type typeOfSrc)
    {
        return myGson == null ? null : myGson.toJson(src, typeOfSrc);
    }

    public void toJson(Object src, Appendable writer)
    {
        if (myGson != null) {
            myGson.toJson(src, writer);
        }
    }

    public void toJson(Object src, Type typeOfSrc, Appendable writer)
    {
        if (myGson != null) {
            myGson.toJson(src, typeOfSrc, writer);
        }
    }

    /**
     * A null wrapper is passed through to Gson as a null element instead of throwing.
     */
    public String toJson(GoogleJsonWrapper$MyJsonElement jsonElement)
    {
        return myGson == null ? null : myGson.toJson(jsonElement == null ? null : jsonElement.getJsonElement());
    }

    public void toJson(GoogleJsonWrapper$MyJsonElement jsonElement, Appendable writer)
    {
        if (myGson != null) {
            myGson.toJson(jsonElement == null ? null : jsonElement.getJsonElement(), writer);
        }
    }

    public <T> T fromJson(String json, Class<T> classOfT)
    {
        return myGson == null ? null : myGson.fromJson(json, classOfT);
    }


    public <T> T fromJson(String json, Type typeOfT)
    {
        return myGson == null ? null : myGson.fromJson(json, typeOfT);
    }


    public <T> T fromJson(Reader reader, Class<T> classOfT)
    {
        return myGson == null ? null : myGson.fromJson(reader, classOfT);
    }


    public <T> T fromJson(Reader reader, Type typeOfT)
    {
        return myGson == null ? null : myGson.fromJson(reader, typeOfT);
    }


    public <T> T fromJson(JsonReader reader, Type typeOfT)
    {
        return myGson == null ? null : myGson.fromJson(reader, typeOfT);
    }


    public <T> T fromJson(GoogleJsonWrapper$MyJsonElement json, Class<T> classOfT)
    {
        if (myGson == null) {
            return null;
        }

        // Unlike toJson, the wrapper argument must not be null; a null one throws
        // NullPointerException.
        JsonElement jsonJsonElement = json.getJsonElement();
        return myGson.fromJson(jsonJsonElement, classOfT);

    }


    public <T> T fromJson(GoogleJsonWrapper$MyJsonElement json, Type typeOfT)
    {
        if (myGson == null) {
            return null;
        }

        JsonElement jsonJsonElement = json.getJsonElement();
        return myGson.fromJson(jsonJsonElement, typeOfT);

    }


    @Override
    public String toString()
    {
        // Returns null, not a string, while myGson is null.
        return myGson == null ? null : myGson.toString();
    }
};
