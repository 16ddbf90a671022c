/*
 * Carries an array of PointProductDetail entries plus the inherited isPresent flag, and moves it
 * between an archive, a DPObject and a Parcel. Each element is handled by PointProductDetail's own
 * codec: its DECODER in decode, its CREATOR in parcel reads and its toDPObjectArray in DPObject
 * conversion. Constructors start dataList as an empty array rather than null.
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

public class PointProductListResult extends BasicModel {
    public static final DecodingFactory<PointProductListResult> DECODER = new DecodingFactory<PointProductListResult>() {
        @Override
        public PointProductListResult[] createArray(int i) {
            return new PointProductListResult[i];
        }

        @Override
        public PointProductListResult createInstance(int i) {
            // Only the one checked type code gives a present instance; every other code gives one
            // with isPresent false.
            if (i == 8645) {
                return new PointProductListResult();
            }
            return new PointProductListResult(false);
        }
    };
    public static final Parcelable.Creator<PointProductListResult> CREATOR = new Parcelable.Creator<PointProductListResult>() {
        @Override
        public PointProductListResult[] newArray(int i) {
            return new PointProductListResult[i];
        }

        @Override
        public PointProductListResult createFromParcel(Parcel parcel) {
            PointProductListResult pointProductListResult = new PointProductListResult();
            while (true) {
                int readInt = parcel.readInt();
                if (readInt != -1) {
                    // Keys other than the two handled ones assign nothing, and -1 ends the read.
                    if (readInt != 2633) {
                        if (readInt == 17911) {
                            // createTypedArray reads the length and elements that writeTypedArray
                            // wrote, building each element with PointProductDetail.CREATOR. A null
                            // array, written as length -1, comes back as null.
                            pointProductListResult.dataList = parcel.createTypedArray(PointProductDetail.CREATOR);
                        }
                    } else {
                        pointProductListResult.isPresent = parcel.readInt() == 1;
                    }
                } else {
                    return pointProductListResult;
                }
            }
        }
    };
    @SerializedName("dataList")
    public PointProductDetail[] dataList;

    public PointProductListResult() {
        this.isPresent = true;
        this.dataList = new PointProductDetail[0];
    }

    public PointProductListResult(boolean isPresent) {
        this.isPresent = isPresent;
        this.dataList = new PointProductDetail[0];
    }

    /**
     * Sets the same defaults as the other constructors; dataList starts empty whatever depth is
     * passed, which is how PointProductListRes builds its default child.
     */
    public PointProductListResult(boolean isPresent, int i) {
        i++;
        this.isPresent = isPresent;
        this.dataList = new PointProductDetail[0];
    }

    /**
     * Null or empty input gives null; null entries stay null at the same index.
     */
    public static DPObject[] toDPObjectArray(PointProductListResult[] results) {
        if (results == null || results.length <= 0) {
            return null;
        }
        DPObject[] objects = new DPObject[results.length];
        int length = results.length;
        for (int i = 0; i < length; i++) {
            if (results[i] != null) {
                objects[i] = results[i].toDPObject();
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
                    if (memberHash != 17911) {
                        unarchiver.k();
                    } else {
                        // Replaces the empty default array with the decoded elements, each built
                        // through PointProductDetail.DECODER.
                        this.dataList = unarchiver.c(PointProductDetail.DECODER);
                    }
                } else {
                    this.isPresent = unarchiver.d();
                }
            } else {
                return;
            }
        }
    }

    public DPObject toDPObject() {
        // An empty dataList becomes null here, because PointProductDetail.toDPObjectArray returns
        // null for zero length. An empty list and a missing list therefore look the same in the
        // DPObject.
        return new DPObject("PointProductListResult").c().b("isPresent", this.isPresent).b("dataList", PointProductDetail.toDPObjectArray(this.dataList)).a();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(17911);
        // CREATOR reads this back with createTypedArray under the same key, so the two calls must
        // stay paired.
        parcel.writeTypedArray(this.dataList, i);
        parcel.writeInt(-1);
    }
}
