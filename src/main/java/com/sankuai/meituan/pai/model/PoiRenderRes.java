/*
 * A response that wraps one PoiRenderDetail in data alongside the fields inherited from PaipaiRes
 * (isPresent, timestamp, msg, code). decode reads the nested detail through
 * PoiRenderDetail.DECODER. The parcel form writes it as a Parcelable that CREATOR reads back with
 * a class loader bound to PoiRenderDetail. toDPObject emits the nested detail only when its
 * isPresent flag is true, so the placeholder detail from the constructors is left out. The keys
 * are 2633, 10847, 42880, 44483 and 61316 (data) in both archive and parcel form.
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

public class PoiRenderRes extends PaipaiRes {

    public static final DecodingFactory<PoiRenderRes> DECODER = new DecodingFactory<PoiRenderRes>() {
        @Override
        public PoiRenderRes[] createArray(int size) {
            return new PoiRenderRes[size];
        }

        @Override
        public PoiRenderRes createInstance(int type) {
            // Type code 18885 yields a present response; other codes give one with isPresent
            // false.
            return type == 18885 ? new PoiRenderRes() : new PoiRenderRes(false);
        }
    };

    public static final Parcelable.Creator<PoiRenderRes> CREATOR = new Parcelable.Creator<PoiRenderRes>() {
        @Override
        public PoiRenderRes createFromParcel(Parcel source) {
            // The no-arg constructor supplies an absent PoiRenderDetail as data until key 61316
            // replaces it.
            PoiRenderRes object = new PoiRenderRes();
            while (true) {
                int i = source.readInt();
                if (i == -1) {
                    return object;
                }
                switch (i) {
                    case 10847:
                        object.timestamp = source.readLong();
                        break;
                    case 42880:
                        object.msg = source.readString();
                        break;
                    case 44483:
                        object.code = source.readInt();
                        break;
                    case 61316:
                        // A SingleClassLoader for PoiRenderDetail is passed to readParcelable to
                        // resolve the nested object written by writeParcelable.
                        object.data = (PoiRenderDetail) source.readParcelable(new SingleClassLoader(PoiRenderDetail.class));
                        break;
                    case 2633:
                        object.isPresent = source.readInt() == 1;
                        break;
                }
            }
        }

        @Override
        public PoiRenderRes[] newArray(int size) {
            return new PoiRenderRes[size];
        }
    };

    @SerializedName("data")
    public PoiRenderDetail data;

    public PoiRenderRes() {
        this.isPresent = true;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        // data starts as an absent PoiRenderDetail rather than null, which toDPObject depends on
        // when it reads data.isPresent.
        this.data = new PoiRenderDetail(false, 0);
    }

    public PoiRenderRes(boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = new PoiRenderDetail(false, 0);
    }

    /**
     * The counter is incremented before the check. With i = 0 it becomes 1 and data is a
     * PoiRenderDetail(false, 1), while i = 11 becomes 12 and leaves data null.
     */
    public PoiRenderRes(boolean isPresent, int i) {
        i++;
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = i < 12 ? new PoiRenderDetail(false, i) : null;
    }

    /**
     * Returns null for null or empty input. Otherwise it converts each non-null response and keeps
     * null slots.
     */
    public static DPObject[] toDPObjectArray(PoiRenderRes[] array) {
        DPObject[] dpObjectArr;
        if (array == null || array.length <= 0) {
            dpObjectArr = null;
        } else {
            dpObjectArr = new DPObject[array.length];
            int length = array.length;
            for (int i = 0; i < length; i++) {
                if (array[i] != null) {
                    dpObjectArr[i] = array[i].toDPObject();
                } else {
                    dpObjectArr[i] = null;
                }
            }
        }
        return dpObjectArr;
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int memberHash = unarchiver.l();
            // Decoding ends at the first key of zero or below; unknown positive keys reach the
            // default branch.
            if (memberHash <= 0) {
                return;
            }
            switch (memberHash) {
                case 10847:
                    timestamp = unarchiver.f();
                    break;
                case 42880:
                    msg = unarchiver.i();
                    break;
                case 44483:
                    code = unarchiver.e();
                    break;
                case 61316:
                    data = unarchiver.a(PoiRenderDetail.DECODER);
                    break;
                case 2633:
                    isPresent = unarchiver.d();
                    break;
                default:
                    unarchiver.k();
                    break;
            }
        }
    }

    @Override
    public DPObject toDPObject() {
        // A data object whose isPresent is false, such as the constructor placeholder, is emitted
        // as null instead of its converted form.
        return new DPObject("PoiRenderRes").c().b("isPresent", isPresent).d("timestamp", timestamp).b("msg", msg)
                .b("code", code).b("data", data.isPresent ? data.toDPObject() : null).a();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // data is written with writeParcelable under key 61316, so the matching case in CREATOR
        // must use readParcelable; -1 closes the sequence.
        dest.writeInt(2633);
        dest.writeInt(isPresent ? 1 : 0);
        dest.writeInt(10847);
        dest.writeLong(timestamp);
        dest.writeInt(42880);
        dest.writeString(msg);
        dest.writeInt(44483);
        dest.writeInt(code);
        dest.writeInt(61316);
        dest.writeParcelable(data, flags);
        dest.writeInt(-1);
    }
}
