/*
 * Holds a response that carries one booking, and converts it between three forms: the archive
 * stream read by decode, an Android Parcel written by writeToParcel and read back by CREATOR, and
 * a DPObject built by toDPObject. Both readers start from a default instance and overwrite only
 * the members whose tag appears, so any absent member keeps its constructor default. The fields
 * isPresent, code, msg and timestamp are not declared here and come from the superclass chain.
 * Every format uses the same integer tag for a given member.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.dianping.model.SingleClassLoader;
import com.google.gson.annotations.SerializedName;

public class PkgTaskBookingRes extends PaipaiRes {

    @SerializedName("booking")
    public BookPoi booking;

    /**
     * Converts each element in turn. Null or empty input returns null rather than an empty array,
     * and a null element stays null at the same index, so [a, null] gives [a.toDPObject(), null].
     */
    public static DPObject[] toDpObjects(PkgTaskBookingRes[] array) {
        if (array != null && array.length > 0) {
            DPObject[] dpObjects = new DPObject[array.length];

            for (int i = 0, size = array.length; i < size; ++i) {
                if (array[i] != null) {
                    dpObjects[i] = array[i].toDPObject();
                } else {
                    dpObjects[i] = null;
                }
            }

            return dpObjects;
        }

        return null;
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // Reads member hashes until one is zero or negative. A known hash reads one value into its
        // field, and any other hash goes to skipAny, so the next readMemberHash starts at the next
        // member.
        while (true) {
            int index = unarchiver.readMemberHash();
            if (index <= 0) {
                return;
            }
            if (index != 2633) {
                if (index != 2946) {
                    if (index != 10847) {
                        if (index != 42880) {
                            if (index != 44483) {
                                unarchiver.skipAny();
                            } else {
                                this.code = unarchiver.readInt();
                            }
                        } else {
                            this.msg = unarchiver.readString();
                        }
                    } else {
                        this.timestamp = unarchiver.readLong();
                    }
                } else {
                    this.booking = unarchiver.readObject(BookPoi.DECODER);
                }
            } else {
                this.isPresent = unarchiver.readBoolean();
            }
        }
    }

    public static final Parcelable.Creator<PkgTaskBookingRes> CREATOR = new Parcelable.Creator<PkgTaskBookingRes>() {
        @Override
        public PkgTaskBookingRes createFromParcel(Parcel parcel) {
            return read(parcel);
        }

        @Override
        public PkgTaskBookingRes[] newArray(int size) {
            return createArray(size);
        }

        public PkgTaskBookingRes[] createArray(int size) {
            return new PkgTaskBookingRes[size];
        }

        public PkgTaskBookingRes read(Parcel in) {
            PkgTaskBookingRes obj = new PkgTaskBookingRes();
            while (true) {
                // The parcel holds tag/value pairs ended by -1, and each tag is matched here, so
                // pairs may arrive in any order.
                int flag = in.readInt();
                if (flag == -1) {
                    return obj;
                }

                if (flag == 2633) {
                    // Booleans are written as 1 or 0, and any other value reads as false.
                    obj.isPresent = in.readInt() == 1;
                } else if (flag == 2946) {
                    obj.booking = (BookPoi) in.readParcelable(new SingleClassLoader(BookPoi.class));
                } else if (flag == 10847) {
                    obj.timestamp = in.readLong();
                } else if (flag == 42880) {
                    obj.msg = in.readString();
                } else if (flag == 44483) {
                    obj.code = in.readInt();
                }
            }
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Each value is written after its tag so read can dispatch on it. The order is free
        // because read matches by tag.
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(10847);
        parcel.writeLong(this.timestamp);
        parcel.writeInt(42880);
        parcel.writeString(this.msg);
        parcel.writeInt(44483);
        parcel.writeInt(this.code);
        parcel.writeInt(2946);
        parcel.writeParcelable(this.booking, i);
        // This terminator ends the read loop.
        parcel.writeInt(-1);
    }

    public static final DecodingFactory<PkgTaskBookingRes> DECODER = new DecodingFactory<PkgTaskBookingRes>() {
        public PkgTaskBookingRes[] createArray(int size) {
            return new PkgTaskBookingRes[size];
        }

        public PkgTaskBookingRes create(int index) {
            // Index 62384 yields a present instance. Any other index yields isPresent false with
            // the same empty defaults.
            if (index == 62384) {
                return new PkgTaskBookingRes();
            }
            return new PkgTaskBookingRes(false);
        }

        @Override
        public PkgTaskBookingRes createInstance(int index) {
            return create(index);
        }

    };

    @Override
    public DPObject toDPObject() {
        // The nested booking is stored only when its isPresent is true, and otherwise the key
        // holds null. A freshly constructed object, whose booking is the non-present placeholder,
        // therefore produces a null booking entry.
        return new DPObject("PkgTaskBookingRes")
                .edit()
                .putBoolean("isPresent", this.isPresent)
                .putLong("timestamp", this.timestamp)
                .putString("msg", this.msg)
                .putInt("code", this.code)
                .putObject("booking", this.booking.isPresent ? this.booking.toDPObject() : null)
                .generate();
    }

    /**
     * Every field gets a non-null default. The booking placeholder is a non-present BookPoi built
     * at depth 0, so it is non-null until decode replaces it.
     */
    public PkgTaskBookingRes() {
        this.isPresent = true;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.booking = new BookPoi(false, 0);
    }

    /**
     * Same defaults, with isPresent chosen by the caller. DECODER uses this constructor for
     * non-present instances.
     */
    public PkgTaskBookingRes(boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.booking = new BookPoi(false, 0);
    }

    public PkgTaskBookingRes(boolean isPresent, int depth) {
        // nested models are only created while the nesting depth stays below 12
        ++depth;
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        // With depth 10 passed in, the increment gives 11 and a BookPoi(false, 11) is built. With
        // 11 passed in, it gives 12 and booking is null.
        this.booking = depth < 12 ? new BookPoi(false, depth) : null;
    }
}
