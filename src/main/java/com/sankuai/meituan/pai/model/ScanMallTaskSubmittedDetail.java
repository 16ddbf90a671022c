/*
 * Carries a presence flag and an auditReason string through three paths that share the same
 * numeric field tags: decode reads an Unarchiver stream, writeToParcel and CREATOR round-trip
 * through an Android Parcel, and toDPObject builds a DPObject. Every path starts from a
 * constructor that sets auditReason to an empty string, so a field whose tag never arrives keeps
 * that default.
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

public class ScanMallTaskSubmittedDetail extends BasicModel {
    public static final DecodingFactory<ScanMallTaskSubmittedDetail> DECODER = new DecodingFactory<ScanMallTaskSubmittedDetail>() {

        public ScanMallTaskSubmittedDetail[] createArray(int size) {
            return new ScanMallTaskSubmittedDetail[size];
        }

        // createInstance(5832) returns an instance marked present; any other argument returns one
        // with isPresent false.
        public ScanMallTaskSubmittedDetail createInstance(int i) {
            if (i == 5832) {
                return new ScanMallTaskSubmittedDetail();
            }
            return new ScanMallTaskSubmittedDetail(false);
        }
    };
    public static final Parcelable.Creator<ScanMallTaskSubmittedDetail> CREATOR = new Parcelable.Creator<ScanMallTaskSubmittedDetail>() {

        @Override
        public ScanMallTaskSubmittedDetail createFromParcel(Parcel parcel) {
            ScanMallTaskSubmittedDetail scanMallTaskSubmittedDetail = new ScanMallTaskSubmittedDetail();
            // Reads tag-value pairs until the -1 that writeToParcel appends; values are matched by
            // tag, not by position, so a parcel of 2633, 0, -1 yields isPresent false with
            // auditReason still empty.
            while (true) {
                int readInt = parcel.readInt();
                if (readInt == -1) {
                    return scanMallTaskSubmittedDetail;
                }
                if (readInt != 2633) {
                    if (readInt == 43443) {
                        scanMallTaskSubmittedDetail.auditReason = parcel.readString();
                    }
                } else {
                    scanMallTaskSubmittedDetail.isPresent = parcel.readInt() == 1;
                }
            }
        }

        @Override
        public ScanMallTaskSubmittedDetail[] newArray(int size) {
            return new ScanMallTaskSubmittedDetail[size];
        }
    };
    @SerializedName("auditReason")
    public String auditReason;

    @Override
    public void decode(Unarchiver reader) throws ArchiveException {
        while (true) {
            int tag = reader.l();
            // Zero or a negative tag ends decoding; tag 2633 sets isPresent, 43443 sets
            // auditReason, and any other tag goes to reader.k() before the next tag is read.
            if (tag <= 0) {
                return;
            }
            if (tag != 2633) {
                if (tag != 43443) {
                    reader.k();
                } else {
                    this.auditReason = reader.i();
                }
            } else {
                this.isPresent = reader.d();
            }
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // A field added here needs a matching branch in CREATOR, and the trailing -1 must stay
        // last or the read loop does not stop at the end of this object.
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(43443);
        parcel.writeString(this.auditReason);
        parcel.writeInt(-1);
    }

    public static DPObject[] toDPObjects(ScanMallTaskSubmittedDetail[] details) {
        // Null or empty input gives null rather than an empty array; otherwise indexes are kept
        // and null entries stay null, so [a, null] becomes [a.toDPObject(), null].
        if (details == null || details.length <= 0) {
            return null;
        }
        DPObject[] objects = new DPObject[details.length];
        int length = details.length;
        for (int i = 0; i < length; i++) {
            if (details[i] != null) {
                objects[i] = details[i].toDPObject();
            } else {
                objects[i] = null;
            }
        }
        return objects;
    }

    public DPObject toDPObject() {
        return new DPObject("ScanMallTaskSubmittedDetail").d().b("isPresent", this.isPresent).b("auditReason", this.auditReason).a();
    }

    public ScanMallTaskSubmittedDetail() {
        this.isPresent = true;
        this.auditReason = "";
    }

    public ScanMallTaskSubmittedDetail(boolean isPresent) {
        this.isPresent = isPresent;
        this.auditReason = "";
    }

    public ScanMallTaskSubmittedDetail(boolean isPresent, int i) {
        this.isPresent = isPresent;
        this.auditReason = "";
    }
}
