/*
 * Response wrapper whose payload is a single boolean data flag beside the inherited isPresent,
 * timestamp, msg and code fields. It shares the keyed layout of the other response models.
 * writeToParcel emits key/value pairs ending in -1, CREATOR reads them back in any order, decode
 * reads the same five values from an archive, and toDPObject builds a DPObject. Because data is a
 * primitive there is no child object to build, so every constructor sets the same defaults apart
 * from isPresent.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class PointTradeRes extends PaipaiRes {
    public static final DecodingFactory<PointTradeRes> DECODER = new DecodingFactory<PointTradeRes>() {
        @Override
        public PointTradeRes[] createArray(int i) {
            return new PointTradeRes[i];
        }

        @Override
        public PointTradeRes createInstance(int i) {
            // A match on the checked type code gives a present instance; anything else gives one
            // marked not present.
            if (i == 6362) {
                return new PointTradeRes();
            }
            return new PointTradeRes(false);
        }
    };
    public static final Parcelable.Creator<PointTradeRes> CREATOR = new Parcelable.Creator<PointTradeRes>() {
        @Override
        public PointTradeRes[] newArray(int i) {
            return new PointTradeRes[i];
        }

        @Override
        public PointTradeRes createFromParcel(Parcel parcel) {
            PointTradeRes pointTradeRes = new PointTradeRes();
            while (true) {
                int readInt = parcel.readInt();
                // -1 ends the loop and returns the object; any other key is compared against the
                // five field keys below.
                if (readInt != -1) {
                    if (readInt != 2633) {
                        if (readInt != 10847) {
                            if (readInt != 42880) {
                                if (readInt != 44483) {
                                    if (readInt == 61316) {
                                        // data is read as an int and value stays true only when
                                        // that int is 1, so the writer's 1 or 0 maps back to true
                                        // or false.
                                        boolean value = true;
                                        if (parcel.readInt() != 1) {
                                            value = false;
                                        }
                                        pointTradeRes.data = value;
                                    }
                                } else {
                                    pointTradeRes.code = parcel.readInt();
                                }
                            } else {
                                pointTradeRes.msg = parcel.readString();
                            }
                        } else {
                            // timestamp is the only long here; reading it with a different width
                            // would shift every key that follows.
                            pointTradeRes.timestamp = parcel.readLong();
                        }
                    } else {
                        pointTradeRes.isPresent = parcel.readInt() == 1;
                    }
                } else {
                    return pointTradeRes;
                }
            }
        }
    };
    @SerializedName("data")
    public boolean data;

    /**
     * Defaults are present, zero timestamp and code, empty msg and data false.
     */
    public PointTradeRes() {
        this.isPresent = true;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = false;
    }

    public PointTradeRes(boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = false;
    }

    public PointTradeRes(boolean isPresent, int i) {
        int nextDepth = i + 1;
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = false;
    }

    /**
     * Null or empty input gives null rather than an empty array; null entries stay null at their
     * index.
     */
    public static DPObject[] toDPObjectArray(PointTradeRes[] ress) {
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
                                // Any key outside the five field keys is handed to unarchiver.k()
                                // before the loop continues.
                                if (memberHash != 61316) {
                                    unarchiver.k();
                                } else {
                                    // Uses the same unarchiver call as isPresent, so both booleans
                                    // share one archive encoding.
                                    this.data = unarchiver.d();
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
        // data goes in as a plain boolean, unlike PointProductListRes, which stores a child
        // DPObject or null under the same name.
        return new DPObject("PointTradeRes").c().b("isPresent", this.isPresent).d("timestamp", this.timestamp).b("msg", this.msg).b("code", this.code).b("data", this.data).a();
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
        // 1 for true and 0 for false, matching the == 1 check in createFromParcel.
        parcel.writeInt(this.data ? 1 : 0);
        // Terminator that stops the CREATOR read loop.
        parcel.writeInt(-1);
    }
}
