/*
 * Carries a flat record of two flags, an expiry time, a price, a task name and two task ids, with
 * no nested objects, and converts it between archive, DPObject and Parcel forms. It extends
 * BasicModel directly, and isPresent is the only field it uses without declaring it. Each field is
 * tagged with an integer key that must match across decode, createFromParcel and writeToParcel.
 * The keys for isPresent, price, expireTime and isExpired are the same ones NonSubmitPoiDetail
 * uses for its fields of those names.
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

public class NonSubmitStreetSnapDetail extends BasicModel {
    /**
     * createInstance returns a present default only for the argument 57176; any other argument
     * gives isPresent false with the same empty values.
     */
    public static final DecodingFactory<NonSubmitStreetSnapDetail> DECODER = new DecodingFactory<NonSubmitStreetSnapDetail>() {
        @Override
        public NonSubmitStreetSnapDetail[] createArray(int n) {
            return new NonSubmitStreetSnapDetail[n];
        }

        @Override
        public NonSubmitStreetSnapDetail createInstance(int n) {
            if (n == 57176) {
                return new NonSubmitStreetSnapDetail();
            }
            return new NonSubmitStreetSnapDetail(false);
        }
    };
    public static final Parcelable.Creator<NonSubmitStreetSnapDetail> CREATOR;
    @SerializedName("isExpired")
    public boolean isExpired;
    @SerializedName("expireTime")
    public int expireTime;
    /**
     * Defaults to an empty string here, whereas NonSubmitPoiDetail defaults price to "0".
     */
    @SerializedName("price")
    public String price;
    @SerializedName("taskName")
    public String taskName;
    @SerializedName("userTaskId")
    public int userTaskId;
    @SerializedName("taskId")
    public int taskId;

    static {
        CREATOR = new Parcelable.Creator<NonSubmitStreetSnapDetail>() {
            @Override
            public NonSubmitStreetSnapDetail createFromParcel(final Parcel parcel) {
                // Begins with present defaults, so any field absent from the parcel keeps them;
                // key/value pairs are read in any order until the -1 terminator.
                final NonSubmitStreetSnapDetail nonSubmitStreetSnapDetail = new NonSubmitStreetSnapDetail();
                while (true) {
                    final int key = parcel.readInt();
                    if (key == -1) {
                        break;
                    }
                    switch (key) {
                        case 2633: {
                            nonSubmitStreetSnapDetail.isPresent = (parcel.readInt() == 1);
                            continue;
                        }
                        case 15102: {
                            nonSubmitStreetSnapDetail.taskId = parcel.readInt();
                            continue;
                        }
                        case 55972: {
                            nonSubmitStreetSnapDetail.userTaskId = parcel.readInt();
                            continue;
                        }
                        case 15930: {
                            // Strings are read with readString to match the writeString calls in
                            // writeToParcel; the two sides must use the same type per key or the
                            // stream misaligns.
                            nonSubmitStreetSnapDetail.taskName = parcel.readString();
                            continue;
                        }
                        case 46870: {
                            nonSubmitStreetSnapDetail.price = parcel.readString();
                            continue;
                        }
                        case 53939: {
                            nonSubmitStreetSnapDetail.expireTime = parcel.readInt();
                            continue;
                        }
                        case 25084: {
                            nonSubmitStreetSnapDetail.isExpired = (parcel.readInt() == 1);
                            continue;
                        }
                    }
                }
                return nonSubmitStreetSnapDetail;
            }

            @Override
            public NonSubmitStreetSnapDetail[] newArray(final int n) {
                return new NonSubmitStreetSnapDetail[n];
            }
        };
    }

    /**
     * Present default with zero ids and empty strings.
     */
    public NonSubmitStreetSnapDetail() {
        this.isPresent = true;
        this.isExpired = false;
        this.expireTime = 0;
        this.price = "";
        this.taskName = "";
        this.userTaskId = 0;
        this.taskId = 0;
    }

    /**
     * Same defaults, with isPresent chosen by the caller; DECODER passes false.
     */
    public NonSubmitStreetSnapDetail(final boolean isPresent) {
        this.isPresent = isPresent;
        this.isExpired = false;
        this.expireTime = 0;
        this.price = "";
        this.taskName = "";
        this.userTaskId = 0;
        this.taskId = 0;
    }

    /**
     * Gives the same defaults as the one-argument constructor; with no nested objects, no field is
     * built from the depth.
     */
    public NonSubmitStreetSnapDetail(final boolean isPresent, final int n) {
        final int depth = n + 1;
        this.isPresent = isPresent;
        this.isExpired = false;
        this.expireTime = 0;
        this.price = "";
        this.taskName = "";
        this.userTaskId = 0;
        this.taskId = 0;
    }

    /**
     * A null or empty input returns null rather than an empty array; otherwise entries line up
     * with the input and null elements stay null.
     */
    public static DPObject[] toDPObjectArray(final NonSubmitStreetSnapDetail[] array) {
        DPObject[] objects;
        if (array != null && array.length > 0) {
            objects = new DPObject[array.length];
            for (int length = array.length, i = 0; i < length; ++i) {
                if (array[i] != null) {
                    objects[i] = array[i].toDPObject();
                } else {
                    objects[i] = null;
                }
            }
        } else {
            objects = null;
        }
        return objects;
    }

    @Override
    public void decode(final Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            final int memberHash = unarchiver.l();
            if (memberHash > 0) {
                switch (memberHash) {
                    default: {
                        unarchiver.k();
                        continue;
                    }
                    case 2633: {
                        this.isPresent = unarchiver.d();
                        continue;
                    }
                    case 15102: {
                        this.taskId = unarchiver.e();
                        continue;
                    }
                    case 55972: {
                        this.userTaskId = unarchiver.e();
                        continue;
                    }
                    case 15930: {
                        this.taskName = unarchiver.i();
                        continue;
                    }
                    case 46870: {
                        this.price = unarchiver.i();
                        continue;
                    }
                    case 53939: {
                        this.expireTime = unarchiver.e();
                        continue;
                    }
                    case 25084: {
                        // The last case has no continue; control leaves the switch and the loop
                        // reads the next key.
                        this.isExpired = unarchiver.d();
                    }
                }
            }
            else {
                break;
            }
        }
    }

    public DPObject toDPObject() {
        // Passes every field under its own name; with no nested object there is no isPresent check
        // on a child, unlike the other records.
        return new DPObject("NonSubmitStreetSnapDetail").c().b("isPresent", this.isPresent).b("isExpired", this.isExpired).b("expireTime", this.expireTime).b("price", this.price).b("taskName", this.taskName).b("userTaskId", this.userTaskId).b("taskId", this.taskId).a();
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int n) {
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(25084);
        parcel.writeInt(this.isExpired ? 1 : 0);
        parcel.writeInt(53939);
        parcel.writeInt(this.expireTime);
        parcel.writeInt(46870);
        parcel.writeString(this.price);
        parcel.writeInt(15930);
        parcel.writeString(this.taskName);
        parcel.writeInt(55972);
        parcel.writeInt(this.userTaskId);
        parcel.writeInt(15102);
        parcel.writeInt(this.taskId);
        parcel.writeInt(-1);
    }
}
