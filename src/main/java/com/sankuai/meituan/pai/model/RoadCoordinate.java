/*
 * Holds an integer lng/lat pair plus the presence flag and moves it between Gson, the archive
 * format (DECODER, decode) and Android parcels (writeToParcel, CREATOR). The parcel and archive
 * paths use the same tags: 2633 for isPresent, 41374 for lat, 41764 for lng. RoadDirection extends
 * this class and reuses these tags for its inherited fields.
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

public class RoadCoordinate extends BasicModel {
    public static final DecodingFactory<RoadCoordinate> DECODER = new DecodingFactory<RoadCoordinate>() {
        public RoadCoordinate[] createArray(int size) {
            return new RoadCoordinate[size];
        }

        public RoadCoordinate createInstance(int type) {
            // A type of 28405 gives a default object with isPresent true; every other type gives
            // one with isPresent false.
            return (type == 28405) ? new RoadCoordinate() : new RoadCoordinate(false);
        }
    };
    public static final Parcelable.Creator<RoadCoordinate> CREATOR = new Parcelable.Creator<RoadCoordinate>() {
        public RoadCoordinate createFromParcel(Parcel in) {
            // Fields whose tags are missing from the parcel keep the constructor defaults of 0 and
            // isPresent true; the loop ends only on -1.
            RoadCoordinate obj = new RoadCoordinate();
            while (true) {
                int flag = in.readInt();
                if (flag == -1) {
                    return obj;
                }
                switch (flag) {
                    case 2633:
                        obj.isPresent = in.readInt() == 1;
                        break;
                    case 41374:
                        obj.lat = in.readInt();
                        break;
                    case 41764:
                        obj.lng = in.readInt();
                        break;
                    default:
                        break;
                }
            }
        }

        public RoadCoordinate[] newArray(int size) {
            return new RoadCoordinate[size];
        }
    };
    /**
     * Both coordinates are ints, and every channel here carries them as ints with no conversion.
     */
    @SerializedName("lng")
    public int lng;

    @SerializedName("lat")
    public int lat;

    public RoadCoordinate() {
        this.isPresent = true;
        this.lng = 0;
        this.lat = 0;
    }

    public RoadCoordinate(boolean isPresent) {
        this.isPresent = isPresent;
        this.lng = 0;
        this.lat = 0;
    }

    public RoadCoordinate(boolean isPresent, int depth) {
        int nextDepth = depth + 1;
        this.isPresent = isPresent;
        this.lng = 0;
        this.lat = 0;
    }

    public static DPObject[] toDPObjectArray(RoadCoordinate[] array) {
        // Returns null for a null or empty array; null elements stay null at the same index of the
        // result.
        DPObject[] dPObjArr = null;
        if (array != null && array.length > 0) {
            dPObjArr = new DPObject[array.length];
            for (int i = 0; i < array.length; i++) {
                if (array[i] != null) {
                    dPObjArr[i] = array[i].toDPObject();
                } else {
                    dPObjArr[i] = null;
                }
            }
        }
        return dPObjArr;
    }

    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            // A key of zero or less ends decoding; lat and lng are set only when their keys
            // appear, otherwise they keep their current values.
            int key = decoder.l();
            if (key <= 0) {
                return;
            }
            switch (key) {
                case 2633:
                    this.isPresent = decoder.d();
                    break;
                case 41374:
                    this.lat = decoder.e();
                    break;
                case 41764:
                    this.lng = decoder.e();
                    break;
                default:
                    decoder.k();
                    break;
            }
        }
    }

    public DPObject toDPObject() {
        return new DPObject("RoadCoordinate").c().b("isPresent", this.isPresent).b("lng", this.lng).b("lat", this.lat).a();
    }

    public void writeToParcel(Parcel out, int flags) {
        // Writes lng before lat, e.g. lng 5 and lat 7 give 2633, 1, 41764, 5, 41374, 7, -1.
        // CREATOR matches by tag, so this order need not mirror the reader's switch.
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);
        out.writeInt(41764);
        out.writeInt(this.lng);
        out.writeInt(41374);
        out.writeInt(this.lat);
        out.writeInt(-1);
    }
}
