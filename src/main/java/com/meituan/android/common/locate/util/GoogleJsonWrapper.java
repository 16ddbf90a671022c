package com.meituan.android.common.locate.util;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.Reader;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Map;
import java.util.Set;

public class GoogleJsonWrapper
{

/**
 * Thin wrapper over Gson. Every method returns null, or does nothing, while myGson is null.
 */
public static class MyGson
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

    public GoogleJsonWrapper.MyJsonElement toJsonTree(Object src)
    {
        return myGson == null ? null :
            new GoogleJsonWrapper.MyJsonElement(myGson.toJsonTree(src));
    }

    public GoogleJsonWrapper.MyJsonElement toJsonTree(Object src, Type typeOfSrc)
    {
        return myGson == null ? null :
            new GoogleJsonWrapper.MyJsonElement(myGson.toJsonTree(src, typeOfSrc));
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
    public String toJson(GoogleJsonWrapper.MyJsonElement jsonElement)
    {
        return myGson == null ? null : myGson.toJson(jsonElement == null ? null : jsonElement.getJsonElement());
    }

    public void toJson(GoogleJsonWrapper.MyJsonElement jsonElement, Appendable writer)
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


    public <T> T fromJson(GoogleJsonWrapper.MyJsonElement json, Class<T> classOfT)
    {
        if (myGson == null) {
            return null;
        }

        // Unlike toJson, the wrapper argument must not be null; a null one throws
        // NullPointerException.
        JsonElement jsonJsonElement = json.getJsonElement();
        return myGson.fromJson(jsonJsonElement, classOfT);

    }


    public <T> T fromJson(GoogleJsonWrapper.MyJsonElement json, Type typeOfT)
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

/**
 * Wrapper around a Gson JsonArray. The no-arg constructor creates an empty array. The other
 * constructor may hold null, and then every method returns null, 0 or false instead of touching
 * it.
 */
public static class MyJsonArray
{

    JsonArray jsonArray = null;

    public MyJsonArray()
    {
        jsonArray = new JsonArray();
    }

    public MyJsonArray(JsonArray json)
    {
        jsonArray = json;
    }

    public JsonArray getJsonArray()
    {
        return jsonArray;
    }

    /**
     * element must not be null. Its inner element is added as it is.
     */
    public void add(GoogleJsonWrapper.MyJsonElement element)
    {
        if (jsonArray != null) {
            JsonElement jsonElement = element.getJsonElement();
            jsonArray.add(jsonElement);
        }
    }

    /**
     * The argument must not be null.
     */
    public void addAll(GoogleJsonWrapper.MyJsonArray jsonArray)
    {
        if (this.jsonArray != null) {
            JsonArray j = jsonArray.getJsonArray();
            this.jsonArray.addAll(j);
        }
    }

    public int size()
    {
        return jsonArray == null ? 0 : jsonArray.size();
    }

    /**
     * Returns null, not an empty iterator, when there is no inner array. Otherwise it iterates
     * over a new list of wrappers, so later changes to the array do not show up in it. Copying
     * stops at the first null entry.
     */
    public java.util.Iterator<GoogleJsonWrapper.MyJsonElement> iterator()
    {

        if (jsonArray == null) {
            return null;
        }

        java.util.List<GoogleJsonWrapper.MyJsonElement> list
                = new java.util.ArrayList();
        if (list == null) {
            return null;
        }

        for (JsonElement je : jsonArray) {
            if (je == null) {
                break;
            }
            GoogleJsonWrapper.MyJsonElement myJE =
                     new GoogleJsonWrapper.MyJsonElement(je);
            if (myJE == null) {
                break;
            }
            list.add(myJE);
        }

        return list.iterator();
    }

    /**
     * An index out of range throws from JsonArray.get. Each call creates a new wrapper.
     */
    public GoogleJsonWrapper.MyJsonElement get(int i)
    {
        return jsonArray == null ? null :
               new GoogleJsonWrapper.MyJsonElement(jsonArray.get(i));
    }

    /**
     * The scalar getters follow Gson's rule: they work only on a single-element array and throw
     * otherwise.
     */
    public Number getAsNumber()
    {
        return jsonArray == null ? null : jsonArray.getAsNumber();
    }

    public String getAsString()
    {
        return jsonArray == null ? null : jsonArray.getAsString();
    }

    public double getAsDouble()
    {
        return jsonArray == null ? 0.0 : jsonArray.getAsDouble();
    }

    public BigDecimal getAsBigDecimal()
    {
        return jsonArray == null ? null : jsonArray.getAsBigDecimal();
    }

    public BigInteger getAsBigInteger()
    {
        return jsonArray == null ? null : jsonArray.getAsBigInteger();
    }

    public float getAsFloat()
    {
        return jsonArray == null ? 0 : jsonArray.getAsFloat();
    }

    public long getAsLong()
    {
        return jsonArray == null ? 0 : jsonArray.getAsLong();
    }

    public int getAsInt()
    {
        return jsonArray == null ? 0 : jsonArray.getAsInt();
    }

    public byte getAsByte()
    {
        return jsonArray == null ? 0 : jsonArray.getAsByte();
    }

    public char getAsCharacter()
    {
        return jsonArray == null ? 0 : jsonArray.getAsCharacter();
    }

    public short getAsShort()
    {
        return jsonArray == null ? 0 : jsonArray.getAsShort();
    }

    public boolean getAsBoolean()
    {
        return jsonArray == null ? false : jsonArray.getAsBoolean();
    }

    /**
     * Two wrappers are equal when they hold the same array or arrays with equal contents. Two
     * wrappers with null inner arrays are equal through the identity check.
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

        if (!(obj instanceof GoogleJsonWrapper.MyJsonArray)) {
            return false;
        }

        JsonArray j =
            ((GoogleJsonWrapper.MyJsonArray) obj).getJsonArray();

        if (j == this.jsonArray) {
            return true;
        }

        return this.jsonArray == null ? false : this.jsonArray.equals(j);
    }

    @Override
    public int hashCode()
    {
        // Consistent with equals: a null inner array hashes to 0.
        return jsonArray == null ? 0 : jsonArray.hashCode();
    }

    @Override
    public String toString()
    {
        return jsonArray == null ? null : jsonArray.toString();
    }

};

/**
 * Wrapper around a Gson JsonElement. A null element gives false, 0 or null instead of an
 * exception. equals is not overridden, so wrappers compare by identity.
 */
public static class MyJsonElement
{
    JsonElement jsonElement = null;

    public MyJsonElement(JsonElement json)
    {
        jsonElement = json;
    }

    public JsonElement getJsonElement()
    {
        return jsonElement;
    }

    public boolean isJsonArray()
    {
        return jsonElement == null ? false : jsonElement.isJsonArray();
    }

    public boolean isJsonObject()
    {
        return jsonElement == null ? false : jsonElement.isJsonObject();
    }

    public boolean isJsonPrimitive()
    {
        return jsonElement == null ? false : jsonElement.isJsonPrimitive();
    }

    public boolean isJsonNull()
    {
        return jsonElement == null ? false : jsonElement.isJsonNull();
    }



    /**
     * A null element gives null. An element of another kind makes Gson throw.
     */
    public GoogleJsonWrapper.MyJsonObject getAsJsonObject()
    {
        return jsonElement == null ? null :
               new GoogleJsonWrapper.MyJsonObject(jsonElement.getAsJsonObject());
    }


    public GoogleJsonWrapper.MyJsonArray getAsJsonArray()
    {
        return jsonElement == null ? null :
               new GoogleJsonWrapper.MyJsonArray(jsonElement.getAsJsonArray());
    }


    public GoogleJsonWrapper.MyJsonPrimitive getAsJsonPrimitive()
    {
        return jsonElement == null ? null :
               new GoogleJsonWrapper.MyJsonPrimitive(jsonElement.getAsJsonPrimitive());
    }


    public boolean getAsBoolean()
    {
        return jsonElement == null ? false : jsonElement.getAsBoolean();
    }

    /**
     * A null element gives Integer 0 here, not null as getAsString does.
     */
    public Number getAsNumber()
    {
        return jsonElement == null ? 0 : jsonElement.getAsNumber();
    }

    public String getAsString()
    {
        return jsonElement == null ? null : jsonElement.getAsString();
    }


    public double getAsDouble()
    {
        return jsonElement == null ? 0 : jsonElement.getAsDouble();
    }


    public float getAsFloat()
    {
        return jsonElement == null ? 0 : jsonElement.getAsFloat();
    }


    public long getAsLong()
    {
        return jsonElement == null ? 0 : jsonElement.getAsLong();
    }


    public int getAsInt()
    {
        return jsonElement == null ? 0 : jsonElement.getAsInt();
    }


    public byte getAsByte()
    {
        return jsonElement == null ? 0 : jsonElement.getAsByte();
    }



    public char getAsCharacter()
    {
        return jsonElement == null ? 0 : jsonElement.getAsCharacter();
    }



    public BigDecimal getAsBigDecimal()
    {
        return jsonElement == null ? null : jsonElement.getAsBigDecimal();
    }



    public BigInteger getAsBigInteger()
    {
        return jsonElement == null ? null : jsonElement.getAsBigInteger();
    }



    public short getAsShort()
    {
        return jsonElement == null ? 0 : jsonElement.getAsShort();
    }


    @Override
    public String toString()
    {
        return jsonElement == null ? null : jsonElement.toString();
    }
}

/**
 * Wrapper around a Gson JsonObject. With a null inner object, the mutators do nothing and the
 * queries return null or false.
 */
public static class MyJsonObject
{

    JsonObject jsonObject = null;

    public MyJsonObject()
    {
        jsonObject = new JsonObject();
    }

    public MyJsonObject(JsonObject json)
    {
        jsonObject = json;
    }

    /**
     * value must not be null, or this throws before anything is added.
     */
    public void add(String property, GoogleJsonWrapper.MyJsonArray value)
    {
        if (jsonObject != null) {
            JsonArray jsonArray = value.getJsonArray();
            jsonObject.add(property, jsonArray);
        }
    }

    public void add(String property, GoogleJsonWrapper.MyJsonElement value)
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
    public GoogleJsonWrapper.MyJsonElement remove(String property)
    {
        return jsonObject == null ? null :
               new GoogleJsonWrapper.MyJsonElement(jsonObject.remove(property));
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
    public GoogleJsonWrapper.MyJsonElement get(String memberName)
    {
        if (jsonObject == null) {
            return null;
        }

        JsonElement je = jsonObject.get(memberName);
        return je == null ? null : new GoogleJsonWrapper.MyJsonElement(je);

    }


    /**
     * An absent member gives a wrapper around null. A member of another kind throws
     * ClassCastException.
     */
    public GoogleJsonWrapper.MyJsonPrimitive getAsJsonPrimitive(String memberName)
    {
        return jsonObject == null ? null :
               new GoogleJsonWrapper.MyJsonPrimitive(jsonObject.getAsJsonPrimitive(memberName));
    }


    public GoogleJsonWrapper.MyJsonArray getAsJsonArray(String memberName)
    {
        return jsonObject == null ? null :
               new GoogleJsonWrapper.MyJsonArray(jsonObject.getAsJsonArray(memberName));
    }


    public GoogleJsonWrapper.MyJsonObject getAsJsonObject(String memberName)
    {
        return jsonObject == null ? null :
               new GoogleJsonWrapper.MyJsonObject(jsonObject.getAsJsonObject(memberName));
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

        if (!(obj instanceof GoogleJsonWrapper.MyJsonObject)) {
            return false;
        }

        JsonObject j =
            ((GoogleJsonWrapper.MyJsonObject) obj).jsonObject;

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

/**
 * Each parse returns a new wrapper. Malformed input makes JsonParser throw, and that exception is
 * not caught here.
 */
public static class MyJsonParser
{

    JsonParser jsonParser = new JsonParser();

    public GoogleJsonWrapper.MyJsonElement parse(String json)
    {
        return jsonParser == null ? null :
               new GoogleJsonWrapper.MyJsonElement(jsonParser.parse(json));
    }


    public GoogleJsonWrapper.MyJsonElement parse(Reader json)
    {
        return jsonParser == null ? null :
               new GoogleJsonWrapper.MyJsonElement(jsonParser.parse(json));
    }


    public GoogleJsonWrapper.MyJsonElement parse(JsonReader json)
    {
        return jsonParser == null ? null :
               new GoogleJsonWrapper.MyJsonElement(jsonParser.parse(json));
    }


};

/**
 * Wrapper around a Gson JsonPrimitive. Only the first few getters guard against a null primitive;
 * the typed getters further down do not.
 */
public static class MyJsonPrimitive
{

    JsonPrimitive jsonPrimitive = null;

    public MyJsonPrimitive(JsonPrimitive json)
    {
        jsonPrimitive = json;
    }


    public boolean isBoolean()
    {
        return jsonPrimitive == null ? false : jsonPrimitive.isBoolean();
    }

    public boolean getAsBoolean()
    {
        return jsonPrimitive == null ? false : jsonPrimitive.getAsBoolean();
    }


    public boolean isNumber()
    {
        return jsonPrimitive == null ? false : jsonPrimitive.isNumber();
    }

    /**
     * A null primitive gives -1, not null or 0.
     */
    public Number getAsNumber()
    {
        return jsonPrimitive == null ? -1 : jsonPrimitive.getAsNumber();
    }



    public boolean isString()
    {
        return jsonPrimitive == null ? false : jsonPrimitive.isString();
    }

    public String getAsString()
    {
        return jsonPrimitive == null ? null : jsonPrimitive.getAsString();
    }

    public double getAsDouble()
    {
        return jsonPrimitive == null ? 0.0 : jsonPrimitive.getAsDouble();
    }


    public BigDecimal getAsBigDecimal()
    {
        return jsonPrimitive == null ? null : jsonPrimitive.getAsBigDecimal();
    }

    public BigInteger getAsBigInteger()
    {
        return jsonPrimitive == null ? null : jsonPrimitive.getAsBigInteger();
    }

    /**
     * The typed getters narrow a number and parse anything else as text. Narrowing wraps silently:
     * 300 read as a byte gives 44. Parsing the text "300" as a byte throws NumberFormatException.
     * With a null primitive the parse throws.
     */
    public float getAsFloat()
    {
        return isNumber() ? getAsNumber().floatValue() :
               Float.parseFloat(getAsString());
    }

    public long getAsLong()
    {
        return isNumber() ? getAsNumber().longValue() :
               Long.parseLong(getAsString());
    }

    public short getAsShort()
    {
        return isNumber() ? getAsNumber().shortValue() :
               Short.parseShort(getAsString());
    }

    public int getAsInt()
    {
        return isNumber() ? getAsNumber().intValue() :
               Integer.parseInt(getAsString());
    }

    public byte getAsByte()
    {
        return isNumber() ? getAsNumber().byteValue() :
               Byte.parseByte(getAsString());
    }

    /**
     * Returns the first character only. An empty string throws StringIndexOutOfBoundsException.
     */
    public char getAsCharacter()
    {
        return getAsString().charAt(0);
    }


    @Override
    public int hashCode()
    {
        return jsonPrimitive == null ? 0 : jsonPrimitive.hashCode();
    }

    /**
     * Equal when both hold the same primitive or equal primitives. Two null primitives are equal.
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
        if (!(obj instanceof GoogleJsonWrapper.MyJsonPrimitive)) {
            return false;
        }

        JsonPrimitive j =
            ((GoogleJsonWrapper.MyJsonPrimitive) obj).jsonPrimitive;

        if (j == this.jsonPrimitive) {
            return true;
        }

        return this.jsonPrimitive == null ? false :
               this.jsonPrimitive.equals(j);
    }

};
}
