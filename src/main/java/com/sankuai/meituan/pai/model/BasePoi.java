/*
 * Models a point with coordinates, distance, phone, address, name and id, and moves it between an
 * Unarchiver stream, a DPObject and an Android Parcel. decode and createFromParcel both fill a
 * default-initialized object tag by tag, while writeToParcel and toDPObject emit every field. In
 * this class latitude, longitude, distance and poiId are held as ints, and the remaining fields
 * are strings apart from the inherited isPresent flag. The archive reader and the parcel reader
 * end on different markers, and each reader ignores field order.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.dianping.model.BasicModel;
import com.google.gson.annotations.SerializedName;

public class BasePoi extends BasicModel {

    /**
     * These int coordinates are read with readInt or decoder.e and written with writeInt; changing
     * their type means changing every one of those calls together.
     */
    @SerializedName("latitude")
    public int latitude;
    @SerializedName("longitude")
    public int longitude;
    @SerializedName("distance")
    public int distance;
    @SerializedName("phone")
    public String phone;
    @SerializedName("address")
    public String address;
    @SerializedName("pointName")
    public String pointName;
    @SerializedName("poiId")
    public int poiId;
    public static final DecodingFactory<BasePoi> DECODER = new DecodingFactory<BasePoi>() {

        @Override
        public BasePoi[] createArray(int size) {
            return (new BasePoi[size]);
        }

        @Override
        public BasePoi createInstance(int type) {
            // Only type id 17148 yields a normal instance. Any other id gives one with isPresent
            // false and otherwise the same defaults.
            if (type == 17148) {
                return new BasePoi();
            }
            return new BasePoi(false);
        }

    };
    public static final Parcelable.Creator<BasePoi> CREATOR = new Parcelable.Creator<BasePoi>() {


        @Override
        public BasePoi[] newArray(int size) {
            return (new BasePoi[size]);
        }

        @Override
        public BasePoi createFromParcel(Parcel source) {
            BasePoi object = new BasePoi();
            // Tag/value pairs are read until -1. For example, the ints 1607, 39, 415, 116, -1 set
            // latitude to 39 and longitude to 116, and phone, address and pointName stay empty
            // strings.
            while (true) {
                int i = source.readInt();
                if (i == -1) {
                    break;
                }
                switch (i) {
                    case 2633:
                        // Only the int 1 restores true, matching the 1/0 that writeToParcel emits.
                        object.isPresent = source.readInt() == 1;
                        break;
                    case 8291:
                        object.address = source.readString();
                        break;
                    case 41222:
                        object.pointName = source.readString();
                        break;
                    case 22363:
                        object.poiId = source.readInt();
                        break;
                    case 415:
                        object.longitude = source.readInt();
                        break;
                    case 1607:
                        object.latitude = source.readInt();
                        break;
                    case 39620:
                        object.distance = source.readInt();
                        break;
                    case 15157:
                        object.phone = source.readString();
                        break;
                }
            }
            return object;
        }

    };

    /**
     * All three constructors give the same defaults: zeros, and empty strings for the text fields.
     * The only difference between them is where isPresent comes from.
     */
    public BasePoi() {
        this.isPresent = true;
        this.latitude = 0;
        this.longitude = 0;
        this.distance = 0;
        this.phone = "";
        this.address = "";
        this.pointName = "";
        this.poiId = 0;
    }

    public BasePoi(boolean isPresent) {
        this.isPresent = isPresent;
        this.latitude = 0;
        this.longitude = 0;
        this.distance = 0;
        this.phone = "";
        this.address = "";
        this.pointName = "";
        this.poiId = 0;
    }

    public BasePoi(boolean isPresent, int flag) {
        int next = flag + 1;
        this.isPresent = isPresent;
        this.latitude = 0;
        this.longitude = 0;
        this.distance = 0;
        this.phone = "";
        this.address = "";
        this.pointName = "";
        this.poiId = 0;
    }

    /**
     * For a null or zero-length input the result is null. Otherwise the output has the same
     * length, with null entries kept in place.
     */
    public static DPObject[] toDPObjectArray(BasePoi[] array) {
        DPObject[] dpObjArray = null;
        if (array != null && array.length > 0) {
            dpObjArray = new DPObject[array.length];
            for (int i = 0; i < array.length; i++) {
                if (array[i] != null) {
                    dpObjArray[i] = array[i].toDPObject();
                } else {
                    dpObjArray[i] = null;
                }
            }
        }
        return dpObjArray;
    }

    @Override
    public void decode(Unarchiver decoder)
            throws ArchiveException {
        // The loop ends on a non-positive tag from decoder.l(). Tags that no case matches go to
        // decoder.k(), so a stream with extra tags still decodes the fields known here.
        while (true) {
            int tag = decoder.l();
            if (tag <= 0) {
                break;
            }
            switch (tag) {
                case 2633:
                    isPresent = decoder.d();
                    break;
                case 8291:
                    address = decoder.i();
                    break;
                case 41222:
                    pointName = decoder.i();
                    break;
                case 22363:
                    poiId = decoder.e();
                    break;
                case 415:
                    // The same tag number names the same field here and in the parcel code: 415 is
                    // longitude and 1607 is latitude in both readers and in the writer.
                    longitude = decoder.e();
                    break;
                case 1607:
                    latitude = decoder.e();
                    break;
                case 39620:
                    distance = decoder.e();
                    break;
                case 15157:
                    phone = decoder.i();
                    break;
                default:
                    decoder.k();
                    break;
            }
        }
    }

    public DPObject toDPObject() {
        // All eight fields go through b under their own names, including isPresent. A key renamed
        // here changes the DPObject's key without changing the archive or parcel forms.
        return new DPObject("BasePoi").c()
                .b("isPresent", isPresent)
                .b("latitude", latitude)
                .b("longitude", longitude)
                .b("distance", distance)
                .b("phone", phone)
                .b("address", address)
                .b("pointName", pointName)
                .b("poiId", poiId)
                .a();
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        // The fields are written in a different order from the cases in createFromParcel, which
        // works only because that reader looks up each tag. Every write must still be followed by
        // the matching read type, and -1 must come last.
        dest.writeInt(2633);
        dest.writeInt(isPresent ? 1 : 0);
        dest.writeInt(1607);
        dest.writeInt(latitude);
        dest.writeInt(415);
        dest.writeInt(longitude);
        dest.writeInt(39620);
        dest.writeInt(distance);
        dest.writeInt(15157);
        dest.writeString(phone);
        dest.writeInt(8291);
        dest.writeString(address);
        dest.writeInt(41222);
        dest.writeString(pointName);
        dest.writeInt(22363);
        dest.writeInt(poiId);
        dest.writeInt(-1);
    }
}
