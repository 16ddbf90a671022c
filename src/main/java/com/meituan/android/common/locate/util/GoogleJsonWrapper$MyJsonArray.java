package com.meituan.android.common.locate.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Wrapper around a Gson JsonArray. The no-arg constructor creates an empty array. The other
 * constructor may hold null, and then every method returns null, 0 or false instead of touching
 * it.
 */
public class GoogleJsonWrapper$MyJsonArray
{

    JsonArray jsonArray = null;

    public GoogleJsonWrapper$MyJsonArray()
    {
        jsonArray = new JsonArray();
    }

    public GoogleJsonWrapper$MyJsonArray(JsonArray json)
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
    public void add(GoogleJsonWrapper$MyJsonElement element)
    {
        if (jsonArray != null) {
            JsonElement jsonElement = element.getJsonElement();
            jsonArray.add(jsonElement);
        }
    }

    /**
     * The argument must not be null.
     */
    public void addAll(GoogleJsonWrapper$MyJsonArray jsonArray)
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
    public java.util.Iterator<GoogleJsonWrapper$MyJsonElement> iterator()
    {

        if (jsonArray == null) {
            return null;
        }

        java.util.List<GoogleJsonWrapper$MyJsonElement> list
                = new java.util.ArrayList();
        if (list == null) {
            return null;
        }

        for (JsonElement je : jsonArray) {
            if (je == null) {
                break;
            }
            GoogleJsonWrapper$MyJsonElement myJE =
                     new GoogleJsonWrapper$MyJsonElement(je);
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
    public GoogleJsonWrapper$MyJsonElement get(int i)
    {
        return jsonArray == null ? null :
               new GoogleJsonWrapper$MyJsonElement(jsonArray.get(i));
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

        if (!(obj instanceof GoogleJsonWrapper$MyJsonArray)) {
            return false;
        }

        JsonArray j =
            ((GoogleJsonWrapper$MyJsonArray) obj).getJsonArray();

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
