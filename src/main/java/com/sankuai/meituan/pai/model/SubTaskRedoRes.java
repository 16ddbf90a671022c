/*
 * Wraps a SubTaskRedo as data alongside isPresent, timestamp, msg and code, and moves all five
 * through Unarchiver decoding, a Parcel round trip and DPObject conversion by numeric tag. The
 * nested object is handled by its own class: decode passes SubTaskRedo.DECODER to the reader, the
 * Parcel path uses writeParcelable and readParcelable, and toDPObject calls data.toDPObject. The
 * one- and no-argument constructors give data a SubTaskRedo marked not present, which toDPObject
 * turns into a null entry until real data arrives.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.DPObject;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.dianping.model.SingleClassLoader;
import com.google.gson.annotations.SerializedName;

public class SubTaskRedoRes extends PaipaiRes {
    public static final DecodingFactory<SubTaskRedoRes> DECODER = new DecodingFactory<SubTaskRedoRes>() {

        public SubTaskRedoRes[] createArray(int size) {
            return new SubTaskRedoRes[size];
        }

        public SubTaskRedoRes createInstance(int i) {
            // 23918 yields a present response; other values yield isPresent false, with data still
            // set to an absent SubTaskRedo.
            if (i == 23918) {
                return new SubTaskRedoRes();
            }
            return new SubTaskRedoRes(false);
        }
    };
    public static final Parcelable.Creator<SubTaskRedoRes> CREATOR = new Parcelable.Creator<SubTaskRedoRes>() {

        @Override
        public SubTaskRedoRes createFromParcel(Parcel parcel) {
            SubTaskRedoRes subTaskRedoRes = new SubTaskRedoRes();
            while (true) {
                // Reads until -1; 10847 is followed by a long, 44483 by an int and 61316 by a
                // nested parcelable, so each branch must read exactly the type writeToParcel wrote
                // after that tag.
                int readInt = parcel.readInt();
                if (readInt == -1) {
                    return subTaskRedoRes;
                }
                if (readInt != 2633) {
                    if (readInt != 10847) {
                        if (readInt != 42880) {
                            if (readInt != 44483) {
                                if (readInt == 61316) {
                                    // readParcelable needs a class loader that can find
                                    // SubTaskRedo so the class name stored by writeParcelable
                                    // resolves to its CREATOR.
                                    subTaskRedoRes.data = (SubTaskRedo) parcel.readParcelable(new SingleClassLoader(SubTaskRedo.class));
                                }
                            } else {
                                subTaskRedoRes.code = parcel.readInt();
                            }
                        } else {
                            subTaskRedoRes.msg = parcel.readString();
                        }
                    } else {
                        subTaskRedoRes.timestamp = parcel.readLong();
                    }
                } else {
                    subTaskRedoRes.isPresent = parcel.readInt() == 1;
                }
            }
        }

        @Override
        public SubTaskRedoRes[] newArray(int size) {
            return new SubTaskRedoRes[size];
        }
    };
    @SerializedName("data")
    public SubTaskRedo data;

    @Override
    public void decode(Unarchiver reader) throws ArchiveException {
        while (true) {
            int tag = reader.l();
            if (tag <= 0) {
                return;
            }
            if (tag != 2633) {
                if (tag != 10847) {
                    if (tag != 42880) {
                        if (tag != 44483) {
                            if (tag != 61316) {
                                reader.k();
                            } else {
                                // Decoding the nested object through SubTaskRedo.DECODER replaces
                                // the default absent data with whatever the reader returns for tag
                                // 61316.
                                this.data = reader.a(SubTaskRedo.DECODER);
                            }
                        } else {
                            this.code = reader.e();
                        }
                    } else {
                        this.msg = reader.i();
                    }
                } else {
                    this.timestamp = reader.f();
                }
            } else {
                this.isPresent = reader.d();
            }
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(10847);
        // timestamp is written as a long and must be read back with readLong; writing or reading
        // it as an int would shift every later tag.
        parcel.writeLong(this.timestamp);
        parcel.writeInt(42880);
        parcel.writeString(this.msg);
        parcel.writeInt(44483);
        parcel.writeInt(this.code);
        parcel.writeInt(61316);
        // The flags argument is passed on to the nested writeParcelable call.
        parcel.writeParcelable(this.data, i);
        parcel.writeInt(-1);
    }

    public static DPObject[] toDPObjects(SubTaskRedoRes[] responses) {
        // Null or empty input gives null; otherwise null entries stay null and the rest are
        // converted by toDPObject at the same index.
        if (responses == null || responses.length <= 0) {
            return null;
        }
        DPObject[] objects = new DPObject[responses.length];
        int length = responses.length;
        for (int i = 0; i < length; i++) {
            if (responses[i] != null) {
                objects[i] = responses[i].toDPObject();
            } else {
                objects[i] = null;
            }
        }
        return objects;
    }

    @Override
    public DPObject toDPObject() {
        // data goes in as its own DPObject only when data.isPresent is true; an absent data, as
        // left by the one- and no-argument constructors, becomes a null entry.
        return new DPObject("SubTaskRedoRes").d().b("isPresent", this.isPresent).d("timestamp", this.timestamp).b("msg", this.msg).b("code", this.code).b("data", this.data.isPresent ? this.data.toDPObject() : null).a();
    }

    public SubTaskRedoRes() {
        this.isPresent = true;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        // data is never null after this constructor, so toDPObject can read data.isPresent right
        // away.
        this.data = new SubTaskRedo(false, 0);
    }

    public SubTaskRedoRes(boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = new SubTaskRedo(false, 0);
    }

    public SubTaskRedoRes(boolean isPresent, int depth) {
        // depth counts nesting depth, and a child is built only while depth + 1 < 12. For example, depth = 10
        // builds data with depth 11, while depth = 11 leaves data null. toDPObject must not run on
        // such an instance until data is set.
        int nextDepth = depth + 1;
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = nextDepth < 12 ? new SubTaskRedo(false, nextDepth) : null;
    }
}
