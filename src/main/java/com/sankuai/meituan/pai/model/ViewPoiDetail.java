/*
 * Holds the details of one place: an int raw id, a name string and an array of SubmitPhoto
 * entries. It converts among archive decoding, a DPObject and a Parcel, keyed by field tags. The
 * photo array is encoded through SubmitPhoto's own decoder, creator and toDPObjectArray, so its
 * element format lives in that class. Every constructor starts photos as an empty array rather
 * than null.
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

public class ViewPoiDetail extends BasicModel {

    /**
     * Type code 46455 builds a present detail; any other code builds one marked absent.
     */
    public static final DecodingFactory<ViewPoiDetail> DECODER = new DecodingFactory<ViewPoiDetail>() {
        @Override
        public ViewPoiDetail[] createArray(int size) {
            return new ViewPoiDetail[size];
        }

        @Override
        public ViewPoiDetail createInstance(int type) {
            if (type == 46455) {
                return new ViewPoiDetail();
            }
            return new ViewPoiDetail(false);
        }
    };

    public static final Parcelable.Creator<ViewPoiDetail> CREATOR = new Parcelable.Creator<ViewPoiDetail>() {
        @Override
        public ViewPoiDetail createFromParcel(Parcel source) {
            // Reads tag/value pairs until -1. Photos are rebuilt with createTypedArray and
            // SubmitPhoto.CREATOR, pairing with writeTypedArray in writeToParcel. A stream without
            // the photos tag leaves the empty default array.
            ViewPoiDetail obj = new ViewPoiDetail();
            while (true) {
                int i = source.readInt();
                if (-1 == i) {
                    return obj;
                }
                switch (i) {
                    case 2633: // isPresent
                        // Only 1 means true; writeToParcel writes 1 or 0.
                        obj.isPresent = source.readInt() == 1;
                        continue;
                    case 19853: // photos
                        obj.photos = source.createTypedArray(SubmitPhoto.CREATOR);
                        continue;
                    case 23863: // rawid
                        obj.rawid = source.readInt();
                        continue;
                    case 41222: // pointName
                        obj.pointName = source.readString();
                        continue;
                }
            }
        }

        @Override
        public ViewPoiDetail[] newArray(int size) {
            return new ViewPoiDetail[size];
        }
    };

    /**
     * 图片
     * <p>
     * Type: SubmitPhoto[]
     * </p>
     */
    @SerializedName("photos")
    public SubmitPhoto[] photos;

    /**
     * 门店名称
     * <p>
     * Type: String
     * </p>
     */
    @SerializedName("pointName")
    public String pointName;

    @SerializedName("rawid")
    public int rawid;

    /**
     * A zero-length photo array is the default, so code iterating photos needs no null check after
     * default construction.
     */
    public ViewPoiDetail() {
        this.isPresent = true;
        this.photos = new SubmitPhoto[0];
        this.pointName = "";
        this.rawid = 0;
    }

    public ViewPoiDetail(boolean isPresent) {
        this.isPresent = isPresent;
        this.photos = new SubmitPhoto[0];
        this.pointName = "";
        this.rawid = 0;
    }

    public ViewPoiDetail(boolean isPresent, int depth) {
        int nextDepth = depth + 1;
        this.isPresent = isPresent;
        this.photos = new SubmitPhoto[0];
        this.pointName = "";
        this.rawid = 0;
    }

    /**
     * Null or zero-length input returns null; each non-null element becomes its DPObject at the
     * same index.
     */
    public static DPObject[] toDPObjectArray(ViewPoiDetail[] array) {
        if (array != null && array.length > 0) {
            DPObject[] dpArray = new DPObject[array.length];
            int N = array.length;
            for (int i = 0; i < N; i++) {
                if (array[i] != null) {
                    dpArray[i] = array[i].toDPObject();
                } else {
                    dpArray[i] = null;
                }
            }
            return dpArray;
        } else {
            return null;
        }
    }

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        // Stops on a key of zero or less. Photos are decoded as an array through
        // SubmitPhoto.DECODER, and unknown keys take the default branch instead of aborting.
        while (true) {
            int key = decoder.l();
            if (key <= 0) {
                break;
            }
            switch (key) {
                case 2633: // isPresent
                    isPresent = decoder.d();
                    continue;
                case 19853: // photos
                    photos = decoder.c(SubmitPhoto.DECODER);
                    continue;
                case 23863: // rawid
                    rawid = decoder.e();
                    continue;
                case 41222: // pointName
                    pointName = decoder.i();
                    continue;
                default:
                    decoder.k();
                    continue;
            }
        }
    }

    public DPObject toDPObject() {
        // The photo array goes through SubmitPhoto.toDPObjectArray, so its nested form is decided
        // by that class.
        return new DPObject("ViewPoiDetail").c()
                .b("isPresent", isPresent)
                .b("photos", SubmitPhoto.toDPObjectArray(photos))
                .b("pointName", pointName)
                .b("rawid", rawid)
                .a();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes pointName before rawid, the reverse of the reader's switch order; the tags let
        // CREATOR match fields in any order. The trailing -1 ends the stream.
        dest.writeInt(2633);
        dest.writeInt(isPresent ? 1 : 0);
        dest.writeInt(19853);
        dest.writeTypedArray(photos, flags);
        dest.writeInt(41222);
        dest.writeString(pointName);
        dest.writeInt(23863);
        dest.writeInt(rawid);
        dest.writeInt(-1);
    }
}
