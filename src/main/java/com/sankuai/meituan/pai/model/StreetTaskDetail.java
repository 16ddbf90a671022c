/*
 * Holds a task's id, name, unit and total price strings, and nested arrays of RoadDirection and
 * RoadCoordinate, plus the inherited isPresent flag. It converts between the archive stream read
 * by decode, a DPObject from toDPObject, and an Android Parcel written by writeToParcel and
 * rebuilt by CREATOR. Both readers dispatch on integer tags until an end marker, so a field whose
 * tag is absent keeps its constructor default. Each field uses the same tag number as the field of
 * the same name in StreetMap, and the nested arrays rely on the element types' own DECODER,
 * CREATOR and toDPObjectArray.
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

public class StreetTaskDetail extends BasicModel {
    /**
     * Only the argument 21922 gives a present instance; any other value gives one with isPresent
     * false.
     */
    public static final DecodingFactory<StreetTaskDetail> DECODER = new DecodingFactory<StreetTaskDetail>() {
        @Override
        public StreetTaskDetail[] createArray(int i) {
            return new StreetTaskDetail[i];
        }

        @Override
        public StreetTaskDetail createInstance(int i) {
            return i == 21922 ? new StreetTaskDetail() : new StreetTaskDetail(false);
        }
    };
    public static final Parcelable.Creator<StreetTaskDetail> CREATOR = new Parcelable.Creator<StreetTaskDetail>() {
        @Override
        public StreetTaskDetail createFromParcel(Parcel parcel) {
            // Starts from the no-arg constructor, so isPresent is true and strings and arrays are
            // empty unless the parcel sets them.
            StreetTaskDetail streetTaskDetail = new StreetTaskDetail();
            while (true) {
                int readInt = parcel.readInt();
                // Matches the -1 writeToParcel appends after its last field.
                if (readInt == -1) {
                    return streetTaskDetail;
                }
                switch (readInt) {
                    case 2633:
                        streetTaskDetail.isPresent = parcel.readInt() == 1;
                        break;
                    case 15102:
                        streetTaskDetail.taskId = parcel.readInt();
                        break;
                    case 15930:
                        streetTaskDetail.taskName = parcel.readString();
                        break;
                    case 34117:
                        streetTaskDetail.totalPrice = parcel.readString();
                        break;
                    case 39311:
                        // points and directions must be read with the same element creators
                        // writeToParcel's writeTypedArray wrote them for, or every later tag is
                        // read from the wrong position.
                        streetTaskDetail.points = parcel.createTypedArray(RoadCoordinate.CREATOR);
                        break;
                    case 55584:
                        streetTaskDetail.unitPrice = parcel.readString();
                        break;
                    case 58804:
                        streetTaskDetail.directions = parcel.createTypedArray(RoadDirection.CREATOR);
                        break;
                    // An unknown tag consumes no value, so writer and reader must keep the same
                    // tag set.
                    default:
                        break;
                }
            }
        }

        @Override
        public StreetTaskDetail[] newArray(int i) {
            return new StreetTaskDetail[i];
        }
    };
    /**
     * taskId is the only numeric field; the prices are held as strings.
     */
    @SerializedName("taskId")
    public int taskId;
    @SerializedName("taskName")
    public String taskName;
    @SerializedName("totalPrice")
    public String totalPrice;
    @SerializedName("unitPrice")
    public String unitPrice;
    /**
     * directions and points default to empty arrays, not null, in each constructor.
     */
    @SerializedName("directions")
    public RoadDirection[] directions;
    @SerializedName("points")
    public RoadCoordinate[] points;

    /**
     * All three constructors set the same defaults and differ only in how isPresent is chosen, so
     * a new field needs adding to each.
     */
    public StreetTaskDetail() {
        this.isPresent = true;
        this.unitPrice = "";
        this.totalPrice = "";
        this.directions = new RoadDirection[0];
        this.points = new RoadCoordinate[0];
        this.taskName = "";
        this.taskId = 0;
    }

    /**
     * DECODER uses this with false for instance values other than 21922.
     */
    public StreetTaskDetail(boolean isPresent) {
        this.isPresent = isPresent;
        this.unitPrice = "";
        this.totalPrice = "";
        this.directions = new RoadDirection[0];
        this.points = new RoadCoordinate[0];
        this.taskName = "";
        this.taskId = 0;
    }

    public StreetTaskDetail(boolean isPresent, int i) {
        this.isPresent = isPresent;
        this.unitPrice = "";
        this.totalPrice = "";
        this.directions = new RoadDirection[0];
        this.points = new RoadCoordinate[0];
        this.taskName = "";
        this.taskId = 0;
    }

    /**
     * Null or zero-length input yields null; otherwise the output has the same length, and a null
     * element stays null while each other one becomes its DPObject.
     */
    public static DPObject[] toDPObjectArray(StreetTaskDetail[] details) {
        if (details == null || details.length <= 0) {
            return null;
        }
        DPObject[] objects = new DPObject[details.length];
        for (int i = 0; i < objects.length; i++) {
            if (details[i] != null) {
                objects[i] = details[i].toDPObject();
            } else {
                objects[i] = null;
            }
        }
        return objects;
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            // Reading stops at the first tag of zero or below, which marks the end of this object.
            int memberHash = unarchiver.l();
            if (memberHash > 0) {
                switch (memberHash) {
                    case 2633:
                        this.isPresent = unarchiver.d();
                        break;
                    case 15102:
                        this.taskId = unarchiver.e();
                        break;
                    case 15930:
                        this.taskName = unarchiver.i();
                        break;
                    case 34117:
                        this.totalPrice = unarchiver.i();
                        break;
                    case 39311:
                        // Nested arrays are decoded by the element type's DECODER, which reads
                        // each element's own members.
                        this.points = unarchiver.c(RoadCoordinate.DECODER);
                        break;
                    case 55584:
                        this.unitPrice = unarchiver.i();
                        break;
                    case 58804:
                        this.directions = unarchiver.c(RoadDirection.DECODER);
                        break;
                    default:
                        // Unknown positive tags go to unarchiver.k() instead of ending the loop.
                        unarchiver.k();
                        break;
                }
            } else {
                return;
            }
        }
    }

    public DPObject toDPObject() {
        // The nested arrays are converted with RoadDirection.toDPObjectArray and
        // RoadCoordinate.toDPObjectArray before being added under their field names.
        return new DPObject("StreetTaskDetail").c().b("isPresent", this.isPresent).b("unitPrice", this.unitPrice).b("totalPrice", this.totalPrice).b("directions", RoadDirection.toDPObjectArray(this.directions)).b("points", RoadCoordinate.toDPObjectArray(this.points)).b("taskName", this.taskName).b("taskId", this.taskId).a();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Each field is written as tag then value; the order differs from the reader's switch,
        // which is fine because the reader matches on tags.
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(55584);
        parcel.writeString(this.unitPrice);
        parcel.writeInt(34117);
        parcel.writeString(this.totalPrice);
        parcel.writeInt(58804);
        // Flags i are passed through so nested elements are written with the same flags as this
        // object.
        parcel.writeTypedArray(this.directions, i);
        parcel.writeInt(39311);
        parcel.writeTypedArray(this.points, i);
        parcel.writeInt(15930);
        parcel.writeString(this.taskName);
        parcel.writeInt(15102);
        parcel.writeInt(this.taskId);
        // The -1 end marker must be written last, or createFromParcel keeps reading into whatever
        // follows.
        parcel.writeInt(-1);
    }
}
