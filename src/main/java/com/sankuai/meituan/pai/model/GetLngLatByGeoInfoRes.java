/*
 * Holds a response that carries a pair of coordinates, lat and lng, both stored as long, beside
 * the inherited status fields isPresent, timestamp, msg and code. It moves between a Gson form
 * keyed by @SerializedName, a keyed archive stream read by decode, an Android Parcel written by
 * writeToParcel and read back by CREATOR, and a DPObject built by toDPObject. Each field uses one
 * integer key in all three of decode, writeToParcel and createFromParcel, and a parcel record ends
 * with -1.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class GetLngLatByGeoInfoRes extends PaipaiRes {

    @SerializedName("lat")
    public long lat;

    @SerializedName("lng")
    public long lng;

    /**
     * createInstance returns a present object only for type 50301. Any other type, for example 0,
     * returns one marked isPresent false, and both have zero coordinates.
     */
    public static final DecodingFactory<GetLngLatByGeoInfoRes> DECODER = new DecodingFactory<GetLngLatByGeoInfoRes>() {
        public GetLngLatByGeoInfoRes[] createArray(int size) {
            return new GetLngLatByGeoInfoRes[size];
        }

        public GetLngLatByGeoInfoRes createInstance(int type) {
            if (type == 50301) {
                return new GetLngLatByGeoInfoRes();
            }
            return new GetLngLatByGeoInfoRes(false);
        }
    };
    public static final Parcelable.Creator<GetLngLatByGeoInfoRes> CREATOR = new Parcelable.Creator<GetLngLatByGeoInfoRes>() {
        public GetLngLatByGeoInfoRes createFromParcel(Parcel p) {
            // Fields whose keys are missing from the parcel keep the constructor defaults, so
            // absent lat or lng reads as 0.
            GetLngLatByGeoInfoRes obj = new GetLngLatByGeoInfoRes();
            while (true) {
                int i = p.readInt();
                if (i == -1) {
                    return obj;
                }
                if (i == 2633) {
                    obj.isPresent = p.readInt() == 1;
                } else if (i == 10847) {
                    obj.timestamp = p.readLong();
                } else if (i == 41374) {
                    // lat and lng are read as long, matching the writeLong calls in writeToParcel.
                    // Reading either as int would shift every key that follows.
                    obj.lat = p.readLong();
                } else if (i == 41764) {
                    obj.lng = p.readLong();
                } else if (i == 42880) {
                    obj.msg = p.readString();
                } else if (i == 44483) {
                    obj.code = p.readInt();
                }
            }
        }

        public GetLngLatByGeoInfoRes[] newArray(int size) {
            return new GetLngLatByGeoInfoRes[size];
        }
    };

    /**
     * Both coordinates start at 0 and msg at "", so a new object never holds null in these fields.
     */
    public GetLngLatByGeoInfoRes() {
        this.isPresent = true;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.lat = 0;
        this.lng = 0;
    }

    public GetLngLatByGeoInfoRes(boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.lat = 0;
        this.lng = 0;
    }

    public GetLngLatByGeoInfoRes(boolean isPresent, int index) {
        int next = index + 1;
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.lat = 0;
        this.lng = 0;
    }

    /**
     * Null or empty input gives null rather than an empty array, and null elements stay null at
     * the same index.
     */
    public static DPObject[] toDPObjectArray(GetLngLatByGeoInfoRes[] array) {
        if (array == null || array.length <= 0) {
            return null;
        }
        DPObject[] objs = new DPObject[array.length];
        for (int i = 0; i < objs.length; i++) {
            if (array[i] != null) {
                objs[i] = array[i].toDPObject();
            } else {
                objs[i] = null;
            }
        }
        return objs;
    }

    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            // The loop ends once this value is zero or negative. lat and lng are read through
            // decoder.f() like timestamp, and any value without a case is passed to decoder.k().
            int key = decoder.l();
            if (key > 0) {
                switch (key) {
                    case 2633:
                        this.isPresent = decoder.d();
                        break;
                    case 10847:
                        this.timestamp = decoder.f();
                        break;
                    case 41374:
                        this.lat = decoder.f();
                        break;
                    case 41764:
                        this.lng = decoder.f();
                        break;
                    case 42880:
                        this.msg = decoder.i();
                        break;
                    case 44483:
                        this.code = decoder.e();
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

    public DPObject toDPObject() {
        // timestamp, lat and lng are added through d(...) and the other fields through b(...),
        // each labelled with its field name.
        return new DPObject("GetLngLatByGeoInfoRes").c().b("isPresent", this.isPresent).d("timestamp", this.timestamp).b("msg", this.msg).b("code", this.code).d("lat", this.lat).d("lng", this.lng).a();
    }

    /**
     * The order of the key/value pairs does not matter to createFromParcel, which looks at each
     * key. The types do matter: lat and lng must stay long on both sides.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);
        out.writeInt(10847);
        out.writeLong(this.timestamp);
        out.writeInt(42880);
        out.writeString(this.msg);
        out.writeInt(44483);
        out.writeInt(this.code);
        out.writeInt(41374);
        out.writeLong(this.lat);
        out.writeInt(41764);
        out.writeLong(this.lng);
        out.writeInt(-1);
    }
}
