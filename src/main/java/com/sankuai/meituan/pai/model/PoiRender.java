/*
 * Describes one rendered module with a price, a demo string and an int type, and converts it among
 * an archive stream, a DPObject and a Parcel like its sibling models. PoiRenderDetail holds these
 * objects in its moduleList and uses this class's DECODER, CREATOR and toDPObjectArray for each
 * element. The keys shared by decode and the parcel are 2633 for isPresent, 46870 for price, 64973
 * for demo and 36620 for type.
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

public class PoiRender extends BasicModel {

    public static final DecodingFactory<PoiRender> DECODER = new DecodingFactory<PoiRender>() {
        @Override
        public PoiRender[] createArray(int size) {
            return new PoiRender[size];
        }

        @Override
        public PoiRender createInstance(int type) {
            // Only type code 1091 gives a present instance. Other codes give isPresent false with
            // price 0.0, an empty demo and type 0.
            return type == 1091 ? new PoiRender() : new PoiRender(false);
        }
    };

    public static final Parcelable.Creator<PoiRender> CREATOR = new Parcelable.Creator<PoiRender>() {
        @Override
        public PoiRender createFromParcel(Parcel source) {
            // Fields keep the no-arg defaults until their keys are read; a -1 key returns the
            // object as built so far.
            PoiRender object = new PoiRender();
            while (true) {
                int i = source.readInt();
                if (i == -1) {
                    return object;
                }
                switch (i) {
                    case 36620:
                        object.type = source.readInt();
                        break;
                    case 46870:
                        // price travels as a double in both directions, matching writeDouble in
                        // writeToParcel.
                        object.price = source.readDouble();
                        break;
                    case 64973:
                        object.demo = source.readString();
                        break;
                    case 2633:
                        object.isPresent = source.readInt() == 1;
                        break;
                }
            }
        }

        @Override
        public PoiRender[] newArray(int size) {
            return new PoiRender[size];
        }
    };

    /**
     * 费用
     */
    @SerializedName("price")
    public double price;

    @SerializedName("demo")
    public String demo;

    @SerializedName("type")
    public int type;

    /**
     * demo starts empty rather than null, so a fresh instance always has a string to write.
     */
    public PoiRender() {
        this.isPresent = true;
        this.price = 0.0d;
        this.demo = "";
        this.type = 0;
    }

    public PoiRender(boolean isPresent) {
        this.isPresent = isPresent;
        this.price = 0.0d;
        this.demo = "";
        this.type = 0;
    }

    public PoiRender(boolean isPresent, int i) {
        i++;
        this.isPresent = isPresent;
        this.price = 0.0d;
        this.demo = "";
        this.type = 0;
    }

    /**
     * Returns null for null or empty input; otherwise each non-null module is converted and each
     * null slot stays null.
     */
    public static DPObject[] toDPObjectArray(PoiRender[] array) {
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
            // Any key of zero or below ends the loop; unlisted positive keys take the default
            // branch.
            if (memberHash <= 0) {
                return;
            }
            switch (memberHash) {
                case 36620:
                    type = unarchiver.e();
                    break;
                case 46870:
                    price = unarchiver.g();
                    break;
                case 64973:
                    demo = unarchiver.i();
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

    public DPObject toDPObject() {
        // Every field is written on each call regardless of isPresent.
        return new DPObject("PoiRender").c().b("isPresent", isPresent).b("price", price).b("demo", demo).b("type", type).a();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Key and value pairs must match the cases in CREATOR, with -1 written last to end the
        // read loop.
        dest.writeInt(2633);
        dest.writeInt(isPresent ? 1 : 0);
        dest.writeInt(46870);
        dest.writeDouble(price);
        dest.writeInt(64973);
        dest.writeString(demo);
        dest.writeInt(36620);
        dest.writeInt(type);
        dest.writeInt(-1);
    }
}
