/*
 * Wraps a response whose data field holds an array of MapTask records, alongside the inherited
 * isPresent, timestamp, msg and code fields. decode, toDPObject, and writeToParcel with CREATOR
 * move those fields between an Unarchiver stream, a DPObject and an Android Parcel, with one
 * integer key per field. The data array is handled through MapTask's own DECODER, CREATOR and
 * toDPObjectArray, so any change to MapTask's keys also changes this response's encodings.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class MapTaskRes extends PaipaiRes {

    /**
     * Defaults to a zero-length array; decoding or a parcel read replaces it wholesale rather than
     * merging into it.
     */
    @SerializedName("data")
    public MapTask[] data;
    /**
     * Only the matching type code creates a present instance; other codes yield one with isPresent
     * false.
     */
    public static final DecodingFactory<MapTaskRes> DECODER = new DecodingFactory<MapTaskRes>() {
        @Override
        public MapTaskRes[] createArray(int size) {
            return new MapTaskRes[size];
        }

        @Override
        public MapTaskRes createInstance(int type) {
            return type == 36319 ? new MapTaskRes() : new MapTaskRes(false);
        }
    };
    public static final Parcelable.Creator<MapTaskRes> CREATOR = new Parcelable.Creator<MapTaskRes>() {
        @Override
        public MapTaskRes createFromParcel(Parcel source) {
            // Absent keys leave their defaults and reading stops at -1. A key without a case here
            // has no value read after it, so the writer's and reader's keys must stay in step.
            MapTaskRes obj = new MapTaskRes();
            while (true) {
                int i = source.readInt();
                if (i == -1) {
                    return obj;
                }
                switch (i) {
                    case 2633:
                        obj.isPresent = source.readInt() == 1;
                        break;
                    case 10847:
                        obj.timestamp = source.readLong();
                        break;
                    case 42880:
                        obj.msg = source.readString();
                        break;
                    case 44483:
                        obj.code = source.readInt();
                        break;
                    case 61316:
                        // Each element is rebuilt by MapTask.CREATOR, which reads until that
                        // element's own -1 marker.
                        obj.data = source.createTypedArray(MapTask.CREATOR);
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public MapTaskRes[] newArray(int size) {
            return new MapTaskRes[size];
        }
    };

    public MapTaskRes() {
        this.isPresent = true;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = new MapTask[0];
    }

    public MapTaskRes(boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = new MapTask[0];
    }

    public MapTaskRes(boolean isPresent, int index) {
        int nextIndex = index + 1;
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = new MapTask[0];
    }

    /**
     * Null or empty input gives null, and null elements stay null at the same index.
     */
    public static DPObject[] toDPObjectArray(MapTaskRes[] array) {
        if (array == null || array.length <= 0) {
            return null;
        }
        DPObject[] dPObjectArr = new DPObject[array.length];
        int length = array.length;
        for (int i = 0; i < length; i++) {
            if (array[i] != null) {
                dPObjectArr[i] = array[i].toDPObject();
            } else {
                dPObjectArr[i] = null;
            }
        }
        return dPObjectArr;
    }

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        // Loops until decoder.l() returns zero or below; keys with no case go to decoder.k().
        while (true) {
            int key = decoder.l();
            if (key <= 0) {
                return;
            }
            switch (key) {
                case 2633:
                    this.isPresent = decoder.d();
                    break;
                case 10847:
                    this.timestamp = decoder.f();
                    break;
                case 42880:
                    this.msg = decoder.i();
                    break;
                case 44483:
                    this.code = decoder.e();
                    break;
                case 61316:
                    this.data = decoder.c(MapTask.DECODER);
                    break;
                default:
                    decoder.k();
                    break;
            }
        }
    }

    @Override
    public DPObject toDPObject() {
        // timestamp, a long, goes through d. data becomes null when the array is empty or null,
        // following MapTask.toDPObjectArray.
        return new DPObject("MapTaskRes").c().b("isPresent", this.isPresent).d("timestamp", this.timestamp).b(
                "msg", this.msg).b("code", this.code).b("data", MapTask.toDPObjectArray(this.data)).a();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Key-value pairs ending with -1, read back by CREATOR above.
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(10847);
        parcel.writeLong(this.timestamp);
        parcel.writeInt(42880);
        parcel.writeString(this.msg);
        parcel.writeInt(44483);
        parcel.writeInt(this.code);
        parcel.writeInt(61316);
        parcel.writeTypedArray(this.data, flags);
        parcel.writeInt(-1);
    }

}
