package com.meituan.android.common.locate.util;

import com.google.gson.JsonElement;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Wrapper around a Gson JsonElement. A null element gives false, 0 or null instead of an
 * exception. equals is not overridden, so wrappers compare by identity.
 */
public class GoogleJsonWrapper$MyJsonElement
{
    JsonElement jsonElement = null;

    public GoogleJsonWrapper$MyJsonElement(JsonElement json)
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
    public GoogleJsonWrapper$MyJsonObject getAsJsonObject()
    {
        return jsonElement == null ? null :
               new GoogleJsonWrapper$MyJsonObject(jsonElement.getAsJsonObject());
    }


    public GoogleJsonWrapper$MyJsonArray getAsJsonArray()
    {
        return jsonElement == null ? null :
               new GoogleJsonWrapper$MyJsonArray(jsonElement.getAsJsonArray());
    }


    public GoogleJsonWrapper$MyJsonPrimitive getAsJsonPrimitive()
    {
        return jsonElement == null ? null :
               new GoogleJsonWrapper$MyJsonPrimitive(jsonElement.getAsJsonPrimitive());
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
