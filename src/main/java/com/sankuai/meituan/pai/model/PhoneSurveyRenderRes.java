/*
 * Wraps one PhoneSurveyRender as its data field together with timestamp, msg and code. It moves
 * that response through a Parcel, the Unarchiver stream, a DPObject and Gson the same way the
 * record class does. The nested data is written with writeParcelable, read back with
 * readParcelable and decoded by PhoneSurveyRender.DECODER, so the inner record keeps its own key
 * scheme inside this one.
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

public class PhoneSurveyRenderRes extends PaipaiRes {
    public static final DecodingFactory<PhoneSurveyRenderRes> DECODER = new DecodingFactory<PhoneSurveyRenderRes>() {
        @Override
        public PhoneSurveyRenderRes[] createArray(int size) {
            return new PhoneSurveyRenderRes[size];
        }

        @Override
        public PhoneSurveyRenderRes createInstance(int type) {
            // Type 6809 gives a present response; any other value gives one built with isPresent
            // false.
            return type == 6809 ? new PhoneSurveyRenderRes() : new PhoneSurveyRenderRes(false);
        }
    };
    public static final Parcelable.Creator<PhoneSurveyRenderRes> CREATOR = new Parcelable.Creator<PhoneSurveyRenderRes>() {
        @Override
        public PhoneSurveyRenderRes[] newArray(int size) {
            return new PhoneSurveyRenderRes[size];
        }

        @Override
        public PhoneSurveyRenderRes createFromParcel(Parcel source) {
            // Starts from the defaults, then overwrites only the fields whose keys appear before
            // -1; key 10847 is read as a long to match writeLong.
            PhoneSurveyRenderRes object = new PhoneSurveyRenderRes();
            while (true) {
                int i = source.readInt();
                if (i == -1) {
                    return object;
                }
                switch (i) {
                    case 2633:
                        object.isPresent = source.readInt() == 1;
                        break;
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
                        // The inner record is rebuilt with a SingleClassLoader for
                        // PhoneSurveyRender, and its fields follow that class's own keys.
                        object.data = (PhoneSurveyRender) source.readParcelable(new SingleClassLoader(PhoneSurveyRender.class));
                        break;
                    default:
                        break;
                }
            }
        }
    };
    @SerializedName("data")
    public PhoneSurveyRender data;

    /**
     * data starts as a PhoneSurveyRender(false, 0) placeholder, so it is non-null after this
     * constructor.
     */
    public PhoneSurveyRenderRes(boolean isPresent) {
        this.timestamp = 0;
        this.data = new PhoneSurveyRender(false, 0);
        this.isPresent = isPresent;
        this.msg = "";
        this.code = 0;
    }

    /**
     * Passes the counter down: data is PhoneSurveyRender(false, i + 1) while i + 1 is below 12,
     * and null otherwise. With i = 0 the inner record gets 1 and its options get 2; with i = 11
     * data is null.
     */
    public PhoneSurveyRenderRes(boolean isPresent, int i) {
        this.timestamp = 0;
        this.data = i + 1 < 12 ? new PhoneSurveyRender(false, i + 1) : null;
        this.isPresent = isPresent;
        this.msg = "";
        this.code = 0;
    }

    public PhoneSurveyRenderRes() {
        this.isPresent = true;
        this.timestamp = 0;
        this.data = new PhoneSurveyRender(false, 0);
        this.msg = "";
        this.code = 0;
    }

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int i = decoder.l();
            if (i > 0) {
                switch (i) {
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
                        // data is replaced by whatever PhoneSurveyRender.DECODER builds, so its
                        // isPresent follows the type value createInstance receives.
                        this.data = decoder.a(PhoneSurveyRender.DECODER);
                        break;
                    default:
                        decoder.k();
                        break;
                }
            } else {
                return;
            }
        }
    }

    @Override
    public DPObject toDPObject() {
        // data is emitted only when it is non-null and its isPresent is true; otherwise the data
        // entry is null.
        return new DPObject("PhoneSurveyRenderRes").c().b("isPresent", this.isPresent).d("timestamp", this.timestamp).b("msg", this.msg).b("code", this.code).b("data", this.data != null && this.data.isPresent ? this.data.toDPObject() : null).a();
    }

    /**
     * The order of keys here is not needed by createFromParcel, but -1 must come last.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(2633);
        dest.writeInt(this.isPresent ? 1 : 0);
        dest.writeInt(10847);
        dest.writeLong(this.timestamp);
        dest.writeInt(42880);
        dest.writeString(this.msg);
        dest.writeInt(44483);
        dest.writeInt(this.code);
        dest.writeInt(61316);
        dest.writeParcelable(this.data, flags);
        dest.writeInt(-1);
    }

    /**
     * Returns null for null or empty input; otherwise it returns one DPObject per element, with
     * null kept where the element is null.
     */
    public static DPObject[] toDPObjectArray(PhoneSurveyRenderRes[] array) {
        if (array == null || array.length <= 0) {
            return null;
        }
        DPObject[] objArr = new DPObject[array.length];
        int length = array.length;
        for (int i = 0; i < length; i++) {
            if (array[i] != null) {
                objArr[i] = array[i].toDPObject();
            } else {
                objArr[i] = null;
            }
        }
        return objArr;
    }
}
