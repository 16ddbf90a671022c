/*
 * Value object for a tag made of a color int, a name and a code int, with value equality and
 * Parcel support. equals and hashCode both use all three fields, so equal objects hash alike; the
 * Parcel constructor reads int, string, int in the same order writeToParcel writes them.
 */
package com.sankuai.meituan.pai.network.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.sankuai.meituan.model.JsonBean;

@JsonBean
public class ZbTaskTagVo implements Parcelable
{
    private int color;
    
    private String tagName;

    private int code;
    
    @Override
    public boolean equals(Object o)
    {
        // Two tags match only when color and code are equal and the names are both null or equal
        // by String.equals.
        return (o instanceof ZbTaskTagVo && color == ((ZbTaskTagVo)o).color && (tagName == null ? ((ZbTaskTagVo)o).tagName == null : tagName.equals(((ZbTaskTagVo)o).tagName)) && code == ((ZbTaskTagVo)o).code);
    }

    @Override
    public int hashCode()
    {
        // Mixes the fields with multiplier 31; for color 1, tagName null and code 2 the steps give
        // 1, then 31*1+0 = 31, then 31*31+2 = 963.
        int result = color;
        result = 31 * result + (tagName == null ? 0 : tagName.hashCode());
        result = 31 * result + code;
        return result;
    }


    public ZbTaskTagVo(){}

    protected ZbTaskTagVo(Parcel in)
    {
        color = in.readInt();
        // A name written as null reads back as null, which equals and hashCode both handle.
        tagName = in.readString();
        code = in.readInt();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(color);
        dest.writeString(tagName);
        dest.writeInt(code);
    }
    
    public static final Creator<ZbTaskTagVo> CREATOR = new Creator<ZbTaskTagVo>()
    {
        @Override
        public ZbTaskTagVo[] newArray(int size)
        {
            return createArray(size);
        }

        @Override
        public ZbTaskTagVo createFromParcel(Parcel source)
        {
            return readFromParcel(source);
        }

        public ZbTaskTagVo readFromParcel(Parcel in)
        {
            return new ZbTaskTagVo(in);
        }

        public ZbTaskTagVo[] createArray(int size)
        {
            return (new ZbTaskTagVo[size]);
        }
    };


    public int getColor()
    {
        return color;
    }


    /**
     * The setters change fields that equals and hashCode use, so an instance must not be changed
     * while it is a key in a hash-based set or map.
     */
    public void setColor(int color)
    {
        this.color = color;
    }


    public String getTagName()
    {
        return tagName;
    }


    public void setTagName(String tagName)
    {
        this.tagName = tagName;
    }


    public int getCode()
    {
        return code;
    }


    public void setCode(int code)
    {
        this.code = code;
    }
}
