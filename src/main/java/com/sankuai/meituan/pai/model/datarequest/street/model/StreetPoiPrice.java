/*
 * Holds a new point's photo prices for each kind, read from JSON and passed between screens as a
 * Parcelable. newInstance gives every kind a default Price. writeToParcel and the Creator's
 * createFromParcel must walk the kinds in the same order (name, address, phone), each behind a
 * presence flag, so that a kind that was null comes back null.
 */
package com.sankuai.meituan.pai.model.datarequest.street.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.sankuai.meituan.model.JsonBean;

/**
 * What a new point's photos pay, in cents, by kind (the point's name, its address, its phone), and
 * whether each kind is required ("required": 1) or optional (0).
 */
@JsonBean
public class StreetPoiPrice implements Parcelable {

    private Price pointName;
    private Price address;
    private Price phone;

    /** Every kind present, paying nothing and required, for a page that has no prices. */
    public static StreetPoiPrice newInstance() {
        StreetPoiPrice prices = new StreetPoiPrice();
        prices.pointName = new Price();
        prices.address = new Price();
        prices.phone = new Price();
        return prices;
    }

    public Price getPointName() {
        return pointName;
    }

    public Price getAddress() {
        return address;
    }

    public Price getPhone() {
        return phone;
    }

    @JsonBean
    public static class Price {
        private int price;
        /**
         * Starts at 1, so a Price built by newInstance or readPrice counts as required until this
         * field is set.
         */
        private int required = 1;

        public int getPrice() {
            return price;
        }

        public PriceRequirement getRequiredType() {
            // Only 0 means optional; any other value, such as 2, reads as REQUIRED.
            return required == 0 ? PriceRequirement.OPTIONAL : PriceRequirement.REQUIRED;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        for (Price price : new Price[]{pointName, address, phone}) {
            // Writes a presence flag first: 0 for a null kind, with nothing more for it, or 1
            // followed by price then required. For example, name present and address null gives 1,
            // price, required, 0, and then the phone's ints.
            dest.writeInt(price == null ? 0 : 1);
            if (price != null) {
                dest.writeInt(price.price);
                dest.writeInt(price.required);
            }
        }
    }

    private static Price readPrice(Parcel in) {
        // Reads the flag that writeToParcel wrote; on 1 it takes the next two ints in the same
        // order, price then required.
        if (in.readInt() == 0) {
            return null;
        }
        Price price = new Price();
        price.price = in.readInt();
        price.required = in.readInt();
        return price;
    }

    public static final Parcelable.Creator<StreetPoiPrice> CREATOR = new Parcelable.Creator<StreetPoiPrice>() {
        @Override
        public StreetPoiPrice createFromParcel(Parcel in) {
            StreetPoiPrice prices = new StreetPoiPrice();
            // This order must match writeToParcel's array order, or the values land on the wrong
            // kinds.
            prices.pointName = readPrice(in);
            prices.address = readPrice(in);
            prices.phone = readPrice(in);
            return prices;
        }

        @Override
        public StreetPoiPrice[] newArray(int size) {
            return new StreetPoiPrice[size];
        }
    };
}
