package com.meituan.android.common.locate.util;

import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Wrapper around a Gson JsonPrimitive. Only the first few getters guard against a null primitive;
 * the typed getters further down do not.
 */
public class GoogleJsonWrapper$MyJsonPrimitive
{

    JsonPrimitive jsonPrimitive = null;

    public GoogleJsonWrapper$MyJsonPrimitive(JsonPrimitive json)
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
        if (!(obj instanceof GoogleJsonWrapper$MyJsonPrimitive)) {
            return false;
        }

        JsonPrimitive j =
            ((GoogleJsonWrapper$MyJsonPrimitive) obj).jsonPrimitive;

        if (j == this.jsonPrimitive) {
            return true;
        }

        return this.jsonPrimitive == null ? false :
               this.jsonPrimitive.equals(j);
    }

};
