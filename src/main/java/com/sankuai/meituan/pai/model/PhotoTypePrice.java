/*
 * Holds one photo type's price, label and code, and converts that record among three forms: an
 * archive stream read by decode, a DPObject built by toDPObject, and an Android Parcel written by
 * writeToParcel and read back through CREATOR. Each field travels as an int tag followed by its
 * value, and both readers loop over tags until a terminator, so they accept fields in any order.
 * DECODER supplies instances and arrays of this type for the archive side and chooses whether a
 * new instance starts present or absent.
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

public class PhotoTypePrice extends BasicModel {
    /**
     * Archive-side factory: createInstance picks a constructor from the id it receives, and
     * createArray only sizes a typed array.
     */
    public static final DecodingFactory<PhotoTypePrice> DECODER = new DecodingFactory<PhotoTypePrice>() {
        private PhotoTypePrice[] buildArray(int i) {
            return new PhotoTypePrice[i];
        }

        // Only the exact id 58785 gives a present instance; every other id, including 0 or a
        // negative one, gives isPresent false. All other fields start at the same defaults either
        // way.
        private PhotoTypePrice buildInstance(int i) {
            if (i == 58785) {
                return new PhotoTypePrice();
            }
            return new PhotoTypePrice(false);
        }

        @Override
        public PhotoTypePrice createInstance(int i) {
            return buildInstance(i);
        }

        @Override
        public PhotoTypePrice[] createArray(int i) {
            return buildArray(i);
        }
    };
    /**
     * Rebuilds an instance from a Parcel filled by writeToParcel. Both sides must agree on each
     * tag and on the value type after it, or every later read lands on the wrong bytes.
     */
    public static final Parcelable.Creator<PhotoTypePrice> CREATOR = new Parcelable.Creator<PhotoTypePrice>() {
        private PhotoTypePrice readFromParcel(Parcel parcel) {
            // Starting from the no-arg constructor means a field whose tag never appears keeps its
            // default: present, price 0, empty label and code.
            PhotoTypePrice photoTypePrice = new PhotoTypePrice();
            // Tagged fields follow until the -1 terminator; unknown tags are skipped
            while (true) {
                int readInt = parcel.readInt();
                switch (readInt) {
                    case -1:
                        return photoTypePrice;
                    case 2633:
                        // Only the int 1 reads as true; 0 or any other value gives false, matching
                        // the 1/0 that writeToParcel writes.
                        photoTypePrice.isPresent = parcel.readInt() == 1;
                        break;
                    case 30955:
                        photoTypePrice.label = parcel.readString();
                        break;
                    case 44483:
                        photoTypePrice.code = parcel.readString();
                        break;
                    case 46870:
                        photoTypePrice.price = parcel.readInt();
                        break;
                }
            }
        }

        private PhotoTypePrice[] buildArray(int i) {
            return new PhotoTypePrice[i];
        }

        @Override
        public PhotoTypePrice createFromParcel(Parcel parcel) {
            return readFromParcel(parcel);
        }

        @Override
        public PhotoTypePrice[] newArray(int i) {
            return buildArray(i);
        }
    };

    /**
     * Starts at 0 in every constructor and is carried as an int in all three encodings.
     */
    @SerializedName("price")
    public int price;

    @SerializedName("label")
    public String label;

    @SerializedName("code")
    public String code;

    /**
     * Present instance with zero price and empty strings; readFromParcel starts from this state
     * before applying tags.
     */
    public PhotoTypePrice() {
        this.isPresent = true;
        this.price = 0;
        this.label = "";
        this.code = "";
    }

    /**
     * Same defaults as the no-arg constructor but with the caller's isPresent; DECODER passes
     * false here for any id other than its one match.
     */
    public PhotoTypePrice(boolean isPresent) {
        this.isPresent = isPresent;
        this.price = 0;
        this.label = "";
        this.code = "";
    }

    public PhotoTypePrice(boolean isPresent, int i) {
        int next = i + 1;
        this.isPresent = isPresent;
        this.price = 0;
        this.label = "";
        this.code = "";
    }

    /**
     * Converts each element with toDPObject at the same index. A null or zero-length input returns
     * null rather than an empty array, and null elements stay null, so [p, null] becomes
     * [p.toDPObject(), null].
     */
    public static DPObject[] toDPObjectArray(PhotoTypePrice[] photoTypePriceArr) {
        if (photoTypePriceArr == null || photoTypePriceArr.length <= 0) {
            return null;
        }
        DPObject[] dPObjectArr = new DPObject[photoTypePriceArr.length];
        int length = photoTypePriceArr.length;
        for (int i = 0; i < length; i++) {
            if (photoTypePriceArr[i] != null) {
                dPObjectArr[i] = photoTypePriceArr[i].toDPObject();
            } else {
                dPObjectArr[i] = null;
            }
        }
        return dPObjectArr;
    }

    /**
     * Fills this instance from the archive: each positive tag read from unarchiver.l() selects the
     * field to assign, and any tag without a case goes to the default branch and assigns nothing.
     */
    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // Reads tagged fields until a non-positive tag ends the object
        while (true) {
            int memberHash = unarchiver.l();
            // Zero or a negative tag ends the object, so no field can use a non-positive tag;
            // fields not seen keep the values they had before decode ran.
            if (memberHash <= 0) {
                return;
            }
            switch (memberHash) {
                case 2633:
                    this.isPresent = unarchiver.d();
                    break;
                case 30955:
                    this.label = unarchiver.i();
                    break;
                case 44483:
                    this.code = unarchiver.i();
                    break;
                case 46870:
                    this.price = unarchiver.e();
                    break;
                default:
                    unarchiver.k();
                    break;
            }
        }
    }

    public DPObject toDPObject() {
        // Keys in the DPObject are the same names as the SerializedName annotations, with
        // isPresent added first.
        return new DPObject("PhotoTypePrice").c().b("isPresent", this.isPresent).b("price", this.price).b("label", this.label).b("code", this.code).a();
    }

    /**
     * Writes isPresent and each field, each value preceded by its tag, in a fixed order;
     * readFromParcel dispatches on tags, so this order only has to end with the terminator.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(46870);
        parcel.writeInt(this.price);
        parcel.writeInt(30955);
        parcel.writeString(this.label);
        parcel.writeInt(44483);
        parcel.writeString(this.code);
        // Terminator that stops readFromParcel; without it the reader would keep consuming
        // whatever follows in the Parcel.
        parcel.writeInt(-1);
    }
}
