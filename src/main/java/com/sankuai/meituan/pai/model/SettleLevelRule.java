/*
 * Carries a presence flag plus interval and factor strings, using one set of numeric tags across
 * Unarchiver decoding, the Parcel round trip in writeToParcel and CREATOR, and conversion to
 * DPObject. Both string fields start empty in every constructor, so input that omits a tag leaves
 * that field as an empty string rather than null.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.DPObject;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.dianping.model.BasicModel;
import com.google.gson.annotations.SerializedName;

public class SettleLevelRule extends BasicModel {
    public static final DecodingFactory<SettleLevelRule> DECODER = new DecodingFactory<SettleLevelRule>() {

        public SettleLevelRule[] createArray(int size) {
            return new SettleLevelRule[size];
        }

        // Only 23493 gives isPresent true; every other argument builds a rule marked not present,
        // with both strings empty.
        public SettleLevelRule createInstance(int i) {
            if (i == 23493) {
                return new SettleLevelRule();
            }
            return new SettleLevelRule(false);
        }
    };
    public static final Parcelable.Creator<SettleLevelRule> CREATOR = new Parcelable.Creator<SettleLevelRule>() {

        @Override
        public SettleLevelRule createFromParcel(Parcel parcel) {
            SettleLevelRule settleLevelRule = new SettleLevelRule();
            // Loops until the -1 end marker: 2633 carries an int where 1 means present, 19164 a
            // factor string and 50490 an interval string. Because dispatch is by tag, the
            // interval-before-factor order of writeToParcel need not match the order checked here.
            while (true) {
                int readInt = parcel.readInt();
                if (readInt == -1) {
                    return settleLevelRule;
                }
                if (readInt != 2633) {
                    if (readInt != 19164) {
                        if (readInt == 50490) {
                            settleLevelRule.interval = parcel.readString();
                        }
                    } else {
                        settleLevelRule.factor = parcel.readString();
                    }
                } else {
                    settleLevelRule.isPresent = parcel.readInt() == 1;
                }
            }
        }

        @Override
        public SettleLevelRule[] newArray(int size) {
            return new SettleLevelRule[size];
        }
    };
    @SerializedName("factor")
    public String factor;
    @SerializedName("interval")
    public String interval;

    @Override
    public void decode(Unarchiver reader) throws ArchiveException {
        while (true) {
            int tag = reader.l();
            // Decoding stops at the first tag of zero or below; 2633 sets isPresent, 19164 factor,
            // 50490 interval, and any other tag is passed to reader.k() before the next tag is
            // read.
            if (tag <= 0) {
                return;
            }
            if (tag == 2633) {
                this.isPresent = reader.d();
            } else if (tag != 19164) {
                if (tag != 50490) {
                    reader.k();
                } else {
                    this.interval = reader.i();
                }
            } else {
                this.factor = reader.i();
            }
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // isPresent is written as 1 or 0 because CREATOR compares the int with 1; a stored true
        // therefore reads back as true and false as false.
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(50490);
        parcel.writeString(this.interval);
        parcel.writeInt(19164);
        parcel.writeString(this.factor);
        parcel.writeInt(-1);
    }

    public static DPObject[] toDPObjects(SettleLevelRule[] rules) {
        // Returns null for null or zero-length input; otherwise each non-null rule is converted in
        // place and null slots stay null, so the output length always equals the input length.
        if (rules == null || rules.length <= 0) {
            return null;
        }
        DPObject[] objects = new DPObject[rules.length];
        int length = rules.length;
        for (int i = 0; i < length; i++) {
            if (rules[i] != null) {
                objects[i] = rules[i].toDPObject();
            } else {
                objects[i] = null;
            }
        }
        return objects;
    }

    public DPObject toDPObject() {
        return new DPObject("SettleLevelRule").d().b("isPresent", this.isPresent).b("interval", this.interval).b("factor", this.factor).a();
    }

    public SettleLevelRule() {
        this.isPresent = true;
        this.interval = "";
        this.factor = "";
    }

    public SettleLevelRule(boolean isPresent) {
        this.isPresent = isPresent;
        this.interval = "";
        this.factor = "";
    }

    public SettleLevelRule(boolean isPresent, int i) {
        this.isPresent = isPresent;
        this.interval = "";
        this.factor = "";
    }
}
