/*
 * Carries the outcome of a check, made up of a boolean checkResult with checkTitle and
 * checkContent text, alongside the inherited status fields timestamp, msg and code. It converts to
 * and from an Android Parcel, an archive stream and a DPObject. Each field has a fixed integer tag
 * that must stay the same across createFromParcel, decode and writeToParcel. The readers fill
 * fields by tag, so any field missing from the input keeps its constructor default of empty
 * string, false or zero.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.DPObject;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class OcrCheckRes extends PaipaiRes {

    public static final DecodingFactory<OcrCheckRes> DECODER = new DecodingFactory<OcrCheckRes>() {
        @Override
        public OcrCheckRes createInstance(int i) {
            // 18814 gives a present instance; other values give one with isPresent false.
            return (i == 18814) ? new OcrCheckRes() : new OcrCheckRes(false);
        }

        @Override
        public OcrCheckRes[] createArray(int i) {
            return new OcrCheckRes[i];
        }

    };

    public static final Parcelable.Creator<OcrCheckRes> CREATOR = new Parcelable.Creator<OcrCheckRes>() {
        @Override
        public OcrCheckRes[] newArray(int size) {
            return new OcrCheckRes[size];
        }

        @Override
        public OcrCheckRes createFromParcel(Parcel source) {
            // Defaults from the no-arg constructor remain for any tag absent from the parcel.
            OcrCheckRes ocrCheckRes = new OcrCheckRes();
            while (true) {
                // Reads tag-value pairs until -1. Every tag written by writeToParcel needs a case
                // here with the matching read type, otherwise its value would be treated as the
                // next tag.
                int i = source.readInt();
                if (i == -1) {
                    return ocrCheckRes;
                }
                switch (i) {
                    case(2633):
                        ocrCheckRes.isPresent = source.readInt() == 1;
                        break;
                    case(10847):
                        ocrCheckRes.timestamp = source.readLong();
                        break;
                    case(38925):
                        // checkResult, like isPresent, is a boolean sent as an int, where 1 means
                        // true and anything else false.
                        ocrCheckRes.checkResult = source.readInt() == 1;
                        break;
                    case(39752):
                        ocrCheckRes.checkContent = source.readString();
                        break;
                    case(42880):
                        ocrCheckRes.msg = source.readString();
                        break;
                    case(44483):
                        ocrCheckRes.code = source.readInt();
                        break;
                    case(53835):
                        ocrCheckRes.checkTitle = source.readString();
                        break;
                }
            }
        }

    };

    @SerializedName("checkContent")
    public String checkContent;

    @SerializedName("checkResult")
    public boolean checkResult;

    @SerializedName("checkTitle")
    public String checkTitle;

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            // Stops at the first non-positive value from decoder.l(); positive values pick the
            // field the next call fills.
            int i = decoder.l();
            if (i > 0) {
                switch (i) {
                    case(2633):
                        this.isPresent = decoder.d();
                        break;
                    case(10847):
                        this.timestamp = decoder.f();
                        break;
                    case(38925):
                        this.checkResult = decoder.d();
                        break;
                    case(39752):
                        this.checkContent = decoder.i();
                        break;
                    case(42880):
                        this.msg = decoder.i();
                        break;
                    case(44483):
                        this.code = decoder.e();
                        break;
                    case(53835):
                        this.checkTitle = decoder.i();
                        break;
                    default:
                        // Values with no case go to decoder.k(), and the loop continues.
                        decoder.k();
                        break;
                }
            } else {
                return;
            }
        }
    }

    // Each field is written as a tag followed by its value; -1 ends the record.
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(2633);
        parcel.writeInt(isPresent ? 1 : 0);
        // The write order differs from the reader's case order; only the tag before each value
        // decides where it lands.
        parcel.writeInt(10847);
        parcel.writeLong(timestamp);
        parcel.writeInt(42880);
        parcel.writeString(msg);
        parcel.writeInt(44483);
        parcel.writeInt(code);
        parcel.writeInt(39752);
        parcel.writeString(checkContent);
        parcel.writeInt(53835);
        parcel.writeString(checkTitle);
        parcel.writeInt(38925);
        // Written as 1 or 0 to match the readInt() == 1 check in createFromParcel.
        parcel.writeInt(checkResult ? 1 : 0);
        parcel.writeInt(-1);
    }

    public static DPObject[] toDPObjectArray(OcrCheckRes[] array) {
        // Null or empty input returns null, not an empty array. A null element maps to a null
        // slot: [x, null] gives [x.toDPObject(), null].
        if (array == null || array.length <= 0) {
            return null;
        }
        DPObject[] dpObjects = new DPObject[array.length];
        int length = array.length;
        for (int i = 0; i < length; i++) {
            if (array[i] != null) {
                dpObjects[i] = array[i].toDPObject();
            } else {
                dpObjects[i] = null;
            }
        }
        return dpObjects;
    }

    @Override
    public DPObject toDPObject() {
        // The long timestamp goes through d(), and the other fields go through b(), each under its
        // field name.
        return new DPObject("OcrCheckRes").d()
                .b("isPresent", this.isPresent)
                .d("timestamp", this.timestamp)
                .b("msg", msg)
                .b("code", code)
                .b("checkContent", checkContent)
                .b("checkTitle", checkTitle)
                .b("checkResult", checkResult)
                .a();
    }

    /**
     * Strings start empty and checkResult false, so a record with no check tags reads as a
     * negative result with blank text.
     */
    public OcrCheckRes() {
        isPresent = true;
        timestamp = 0;
        msg = "";
        code = 0;
        checkContent = "";
        checkTitle = "";
        checkResult = false;
    }

    public OcrCheckRes(boolean isPresent) {
        this.isPresent = isPresent;
        timestamp = 0;
        msg = "";
        code = 0;
        checkContent = "";
        checkTitle = "";
        checkResult = false;
    }

    /**
     * Builds the same defaults as the one-argument constructor; this class has no nested model for
     * a depth to apply to.
     */
    public OcrCheckRes(boolean isPresent, int depth) {
        this.isPresent = isPresent;
        timestamp = 0;
        msg = "";
        code = 0;
        checkContent = "";
        checkTitle = "";
        checkResult = false;
    }

}
