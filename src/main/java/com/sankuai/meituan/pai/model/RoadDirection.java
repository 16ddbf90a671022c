/*
 * Extends RoadCoordinate with a double angle and replaces every conversion so the angle travels
 * with lng, lat and isPresent. It declares its own DECODER and CREATOR, which hide the parent's
 * static fields of the same names, so RoadDirection.CREATOR builds a RoadDirection. decode,
 * toDPObject and writeToParcel are full overrides that list the inherited fields themselves
 * instead of calling the parent's versions, so any field added to RoadCoordinate must also be
 * added here.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class RoadDirection extends RoadCoordinate {
    public static final DecodingFactory<RoadDirection> DECODER = new DecodingFactory<RoadDirection>() {
        public RoadDirection[] createArray(int size) {
            return new RoadDirection[size];
        }

        public RoadDirection createInstance(int type) {
            // Only a type of 3447 yields an object with isPresent true; any other type yields one
            // with isPresent false.
            return (type == 3447) ? new RoadDirection() : new RoadDirection(false);
        }
    };
    public static final Parcelable.Creator<RoadDirection> CREATOR = new Parcelable.Creator<RoadDirection>() {
        public RoadDirection createFromParcel(Parcel in) {
            RoadDirection obj = new RoadDirection();
            while (true) {
                int flag = in.readInt();
                if (flag == -1) {
                    return obj;
                }
                switch (flag) {
                    case 2633:
                        obj.isPresent = in.readInt() == 1;
                        break;
                    case 32089:
                        // Tag 32089 carries a double, so it must be read with readDouble; the lat
                        // and lng tags stay ints as in RoadCoordinate.
                        obj.angle = in.readDouble();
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

        public RoadDirection[] newArray(int size) {
            return new RoadDirection[size];
        }
    };
    @SerializedName("angle")
    public double angle;

    @Override
    public DPObject toDPObject() {
        // Names the object "RoadDirection" and adds angle after the inherited fields, in the same
        // order that writeToParcel uses.
        return new DPObject("RoadDirection").c().b("isPresent", this.isPresent).b("lng", this.lng).b("lat", this.lat).b("angle", this.angle).a();
    }

    public RoadDirection() {
        this.isPresent = true;
        this.lng = 0;
        this.lat = 0;
        this.angle = 0.0d;
    }

    public RoadDirection(boolean isPresent) {
        this.isPresent = isPresent;
        this.lng = 0;
        this.lat = 0;
        this.angle = 0.0d;
    }

    public RoadDirection(boolean isPresent, int depth) {
        int nextDepth = depth + 1;
        this.isPresent = isPresent;
        this.lng = 0;
        this.lat = 0;
        this.angle = 0.0d;
    }

    public static DPObject[] toDPObjectArray(RoadDirection[] array) {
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

    /**
     * Handles the lat and lng keys itself, since the parent's decode is not called; a key of zero
     * or less stops the loop and absent keys leave their fields as they were.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int key = decoder.l();
            if (key <= 0) {
                return;
            }
            switch (key) {
                case 2633:
                    this.isPresent = decoder.d();
                    break;
                case 32089:
                    this.angle = decoder.g();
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

    /**
     * Writes the parent's three tags, then 32089 with the angle as a double, then -1, e.g. lng 5,
     * lat 7, angle 1.5 give 2633, 1, 41764, 5, 41374, 7, 32089, 1.5, -1.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);
        out.writeInt(41764);
        out.writeInt(this.lng);
        out.writeInt(41374);
        out.writeInt(this.lat);
        out.writeInt(32089);
        out.writeDouble(this.angle);
        out.writeInt(-1);
    }
}
