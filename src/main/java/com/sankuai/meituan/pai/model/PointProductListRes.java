/*
 * Response wrapper that pairs the inherited isPresent, timestamp, msg and code fields with a data
 * field holding a PointProductListResult. It uses the same keyed layout as the other models:
 * decode fills fields from an archive, toDPObject builds a DPObject, and writeToParcel and CREATOR
 * make the round trip through a Parcel, nesting the list result as a Parcelable. The child is
 * decoded with PointProductListResult.DECODER and read from a parcel with a loader for that class,
 * so any change to the child's format also affects this wrapper.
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

public class PointProductListRes extends PaipaiRes {
    public static final DecodingFactory<PointProductListRes> DECODER = new DecodingFactory<PointProductListRes>() {
        @Override
        public PointProductListRes[] createArray(int i) {
            return new PointProductListRes[i];
        }

        @Override
        public PointProductListRes createInstance(int i) {
            // A match on the checked type code gives a present response; any other code gives one
            // marked not present.
            if (i == 33193) {
                return new PointProductListRes();
            }
            return new PointProductListRes(false);
        }
    };
    public static final Parcelable.Creator<PointProductListRes> CREATOR = new Parcelable.Creator<PointProductListRes>() {
        @Override
        public PointProductListRes[] newArray(int i) {
            return new PointProductListRes[i];
        }

        @Override
        public PointProductListRes createFromParcel(Parcel parcel) {
            PointProductListRes pointProductListRes = new PointProductListRes();
            while (true) {
                int readInt = parcel.readInt();
                if (readInt == -1) {
                    return pointProductListRes;
                }
                // The nested if-chain dispatches on the key like a switch. Each matched key reads
                // exactly one value of its field's type, and timestamp is the only long.
                if (readInt != 2633) {
                    if (readInt != 10847) {
                        if (readInt != 42880) {
                            if (readInt != 44483) {
                                if (readInt == 61316) {
                                    // The parcel child replaces the empty not-present child that
                                    // the constructor created, and is read with a loader built for
                                    // PointProductListResult.
                                    pointProductListRes.data = (PointProductListResult) parcel.readParcelable(new SingleClassLoader(PointProductListResult.class));
                                }
                            } else {
                                pointProductListRes.code = parcel.readInt();
                            }
                        } else {
                            pointProductListRes.msg = parcel.readString();
                        }
                    } else {
                        pointProductListRes.timestamp = parcel.readLong();
                    }
                } else {
                    pointProductListRes.isPresent = parcel.readInt() == 1;
                }
            }
        }
    };
    @SerializedName("data")
    public PointProductListResult data;

    /**
     * Both plain constructors create an empty, not-present PointProductListResult, so data is
     * non-null right after construction.
     */
    public PointProductListRes() {
        this.isPresent = true;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = new PointProductListResult(false, 0);
    }

    public PointProductListRes(boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = new PointProductListResult(false, 0);
    }

    /**
     * Depth example: called with 0, i becomes 1 and the child is built with 1. Called with 11, i
     * becomes 12 and data is left null.
     */
    public PointProductListRes(boolean isPresent, int i) {
        i++;
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        // nesting depth limit for the default child object
        this.data = i < 12 ? new PointProductListResult(false, i) : null;
    }

    /**
     * Null or empty input gives null; a null entry keeps its index as null in the output.
     */
    public static DPObject[] toDPObjectArray(PointProductListRes[] ress) {
        if (ress == null || ress.length <= 0) {
            return null;
        }
        DPObject[] objects = new DPObject[ress.length];
        int length = ress.length;
        for (int i = 0; i < length; i++) {
            if (ress[i] != null) {
                objects[i] = ress[i].toDPObject();
            } else {
                objects[i] = null;
            }
        }
        return objects;
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int memberHash = unarchiver.l();
            if (memberHash > 0) {
                if (memberHash != 2633) {
                    if (memberHash != 10847) {
                        if (memberHash != 42880) {
                            if (memberHash != 44483) {
                                if (memberHash != 61316) {
                                    unarchiver.k();
                                } else {
                                    // The nested object comes from the child's own factory, which
                                    // decides present or not present from the type code it is
                                    // given.
                                    this.data = unarchiver.a(PointProductListResult.DECODER);
                                }
                            } else {
                                this.code = unarchiver.e();
                            }
                        } else {
                            this.msg = unarchiver.i();
                        }
                    } else {
                        this.timestamp = unarchiver.f();
                    }
                } else {
                    this.isPresent = unarchiver.d();
                }
            } else {
                return;
            }
        }
    }

    @Override
    public DPObject toDPObject() {
        // A child whose isPresent is false is stored as null under "data" instead of being
        // converted.
        return new DPObject("PointProductListRes").c().b("isPresent", this.isPresent).d("timestamp", this.timestamp).b("msg", this.msg).b("code", this.code).b("data", this.data.isPresent ? this.data.toDPObject() : null).a();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(10847);
        parcel.writeLong(this.timestamp);
        parcel.writeInt(42880);
        parcel.writeString(this.msg);
        parcel.writeInt(44483);
        parcel.writeInt(this.code);
        parcel.writeInt(61316);
        // writeParcelable records the child together with its class so that readParcelable in
        // CREATOR can rebuild it; the flags argument i is passed through.
        parcel.writeParcelable(this.data, i);
        parcel.writeInt(-1);
    }
}
