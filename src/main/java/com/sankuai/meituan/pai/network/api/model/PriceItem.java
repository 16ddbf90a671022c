/*
 * Holds a price, an optional original price, a tip text and a tip color as an Android Parcelable
 * with value equality. equals compares all five fields, and writeToParcel and the protected Parcel
 * constructor share one field order.
 */
package com.sankuai.meituan.pai.network.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.sankuai.meituan.model.JsonBean;

@JsonBean
public class PriceItem implements Parcelable {
    private boolean hasOriginalPrice;
    private int originalPrice;
    private int price;
    private String tip;
    private int tipColor;

    /**
     * The no-arg constructor leaves every number at 0, hasOriginalPrice false and tip null.
     */
    public PriceItem() {
    }

    @Override
    public boolean equals(Object obj) {
        // All five fields must match. tip is compared null-safely, so two items with null tips and
        // equal numbers are equal, while a null tip never equals a non-null one.
        boolean equal = obj instanceof PriceItem
                && this.hasOriginalPrice == ((PriceItem) obj).hasOriginalPrice
                && this.price == ((PriceItem) obj).price
                && this.originalPrice == ((PriceItem) obj).originalPrice
                && this.tipColor == ((PriceItem) obj).tipColor
                && (this.tip == null ? ((PriceItem) obj).tip == null : this.tip.equals(((PriceItem) obj).tip));
        return equal;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The boolean goes out as an int, 1 or 0, and is read back as true for any non-zero value.
        out.writeInt(hasOriginalPrice ? 1 : 0);
        // The written order puts price before originalPrice, unlike the field declarations; the
        // constructor follows this order, not the declaration order.
        out.writeInt(price);
        out.writeInt(originalPrice);
        out.writeInt(tipColor);
        out.writeString(tip);
    }

    protected PriceItem(Parcel in) {
        this.hasOriginalPrice = in.readInt() != 0;
        this.price = in.readInt();
        this.originalPrice = in.readInt();
        this.tipColor = in.readInt();
        this.tip = in.readString();
    }

    public static final Creator<PriceItem> CREATOR
            = new Creator<PriceItem>() {

        @Override
        public PriceItem createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public PriceItem[] newArray(int size) {
            return newArrayOf(size);
        }

        public PriceItem readFromParcel(Parcel in) {
            return new PriceItem(in);
        }

        public PriceItem[] newArrayOf(int size) {
            return new PriceItem[size];
        }
    };

    public boolean isHasOriginalPrice() {
        return hasOriginalPrice;
    }

    public void setHasOriginalPrice(boolean hasOriginalPrice) {
        this.hasOriginalPrice = hasOriginalPrice;
    }

    public int getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(int originalPrice) {
        this.originalPrice = originalPrice;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public int getTipColor() {
        return tipColor;
    }

    public void setTipColor(int tipColor) {
        this.tipColor = tipColor;
    }
}
