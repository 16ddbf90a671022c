/*
 * Holds one mall task's location, identifiers, text and tab list, and moves it between three
 * forms: an Android Parcel, an archive stream read through Unarchiver, and a DPObject. Every field
 * has a fixed integer tag, and the same tags appear in createFromParcel, decode and writeToParcel,
 * so a field's tag must match in all three. DECODER and the constructors build instances whose
 * strings are empty and arrays zero-length rather than null. isPresent, inherited from BasicModel,
 * marks whether the record holds real data.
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

public class MallTaskInfoDetail extends BasicModel {

    /**
     * Factory passed to the archive reader; MallTaskInfoRes hands it over when decoding its nested
     * data record.
     */
    public static final DecodingFactory<MallTaskInfoDetail> DECODER = new DecodingFactory<MallTaskInfoDetail>() {
        @Override
        public MallTaskInfoDetail createInstance(int i) {
            // Only the value 41859 gives a present instance; any other value gives one with
            // isPresent false, still with empty defaults in every field.
            return (i == 41859) ? new MallTaskInfoDetail() : new MallTaskInfoDetail(false);
        }

        @Override
        public MallTaskInfoDetail[] createArray(int i) {
            return new MallTaskInfoDetail[i];
        }

    };

    /**
     * Rebuilds an instance from the tagged int stream that writeToParcel produces.
     */
    public static final Parcelable.Creator<MallTaskInfoDetail> CREATOR = new Parcelable.Creator<MallTaskInfoDetail>() {
        @Override
        public MallTaskInfoDetail[] newArray(int size) {
            return new MallTaskInfoDetail[size];
        }

        @Override
        public MallTaskInfoDetail createFromParcel(Parcel source) {
            // Starts from the no-arg constructor, so isPresent is true and any field whose tag
            // never appears keeps its empty default.
            MallTaskInfoDetail mallTaskInfoDetail = new MallTaskInfoDetail();
            while (true) {
                // Values come in tag-then-value pairs, so field order in the parcel does not
                // matter. Each tag written by writeToParcel needs a case here that reads the same
                // type, or its value would be taken as the next tag.
                int i = source.readInt();
                if (i == -1) {
                    return mallTaskInfoDetail;
                }
                switch (i) {
                    case(2633):
                        // Booleans travel as ints: 1 means true and any other value false.
                        mallTaskInfoDetail.isPresent = source.readInt() == 1;
                        break;
                    case(8291):
                        mallTaskInfoDetail.address = source.readString();
                        break;
                    case(8411):
                        mallTaskInfoDetail.tutorial = source.readString();
                        break;
                    case(14181):
                        // Reads a typed array through TaskTab.CREATOR, pairing with
                        // writeTypedArray in writeToParcel.
                        mallTaskInfoDetail.taskTabList = source.createTypedArray(TaskTab.CREATOR);
                        break;
                    case(15102):
                        mallTaskInfoDetail.taskId = source.readInt();
                        break;
                    case(18954):
                        mallTaskInfoDetail.auditRule = source.createStringArray();
                        break;
                    case(41222):
                        mallTaskInfoDetail.pointName = source.readString();
                        break;
                    case(41374):
                        mallTaskInfoDetail.lat = source.readInt();
                        break;
                    case(41764):
                        mallTaskInfoDetail.lng = source.readInt();
                        break;
                    case(50725):
                        mallTaskInfoDetail.collectTag = source.createStringArray();
                        break;
                }
            }
        }

    };

    @SerializedName("lng")
    public int lng;

    @SerializedName("lat")
    public int lat;

    @SerializedName("taskId")
    public int taskId;

    @SerializedName("address")
    public String address;

    @SerializedName("pointName")
    public String pointName;

    @SerializedName("auditRule")
    public String[] auditRule;

    @SerializedName("collectTag")
    public String[] collectTag;

    @SerializedName("tutorial")
    public String tutorial;

    @SerializedName("taskTabList")
    public TaskTab[] taskTabList;

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        // Keeps going while decoder.l() returns a positive value and stops at the first zero or
        // negative one. The positive value selects which field the following call fills.
        while (true) {
            int i = decoder.l();
            if (i > 0) {
                switch (i) {
                    case(2633):
                        this.isPresent = decoder.d();
                        break;
                    case(8291):
                        this.address = decoder.i();
                        break;
                    case(8411):
                        this.tutorial = decoder.i();
                        break;
                    case(14181):
                        this.taskTabList = decoder.c(TaskTab.DECODER);
                        break;
                    case(15102):
                        this.taskId = decoder.e();
                        break;
                    case(18954):
                        this.auditRule = decoder.q();
                        break;
                    case(41222):
                        this.pointName = decoder.i();
                        break;
                    case(41374):
                        this.lat = decoder.e();
                        break;
                    case(41764):
                        this.lng = decoder.e();
                        break;
                    case(50725):
                        this.collectTag = decoder.q();
                        break;
                    default:
                        // Any value without a case is handed to decoder.k(), and the loop
                        // continues with the next value.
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
        // Fields are written in a different order from the reader's cases; the reader matches each
        // value by the tag written before it, not by position.
        parcel.writeInt(2633);
        parcel.writeInt(isPresent ? 1 : 0);
        parcel.writeInt(41764);
        parcel.writeInt(lng);
        parcel.writeInt(41374);
        parcel.writeInt(lat);
        parcel.writeInt(15102);
        parcel.writeInt(taskId);
        parcel.writeInt(8291);
        parcel.writeString(address);
        parcel.writeInt(41222);
        parcel.writeString(pointName);
        parcel.writeInt(18954);
        parcel.writeStringArray(auditRule);
        parcel.writeInt(50725);
        parcel.writeStringArray(collectTag);
        parcel.writeInt(8411);
        parcel.writeString(tutorial);
        parcel.writeInt(14181);
        // writeTypedArray passes the same flags on to each TaskTab it writes.
        parcel.writeTypedArray(taskTabList, flags);
        parcel.writeInt(-1);
    }

    public static DPObject[] toDPObjectArray(MallTaskInfoDetail[] array) {
        // Null or empty input gives null rather than an empty array. Null elements stay null in
        // place: [a, null] becomes [a.toDPObject(), null].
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

    public DPObject toDPObject() {
        // Adds one named entry per field under the class name. The two string arrays go through
        // a(), scalars and strings through b(), and the nested tabs are first converted by
        // TaskTab.toDpObjects.
        return new DPObject("MallTaskInfoDetail").d()
                .b("isPresent", this.isPresent)
                .b("lng", lng)
                .b("lat", lat)
                .b("taskId", taskId)
                .b("address", address)
                .b("pointName", pointName)
                .a("auditRule", auditRule)
                .a("collectTag", collectTag)
                .b("tutorial", tutorial)
                .b("taskTabList", TaskTab.toDpObjects(taskTabList))
                .a();
    }

    /**
     * Strings start empty and arrays zero-length, so fields whose tags never arrive from a parcel
     * or archive are not null.
     */
    public MallTaskInfoDetail() {
        isPresent = true;
        lng = 0;
        lat = 0;
        taskId = 0;
        address = "";
        pointName = "";
        auditRule = new String[0];
        collectTag = new String[0];
        tutorial = "";
        taskTabList = new TaskTab[0];
    }

    public MallTaskInfoDetail(boolean isPresent) {
        this.isPresent = isPresent;
        lng = 0;
        lat = 0;
        taskId = 0;
        address = "";
        pointName = "";
        auditRule = new String[0];
        collectTag = new String[0];
        tutorial = "";
        taskTabList = new TaskTab[0];
    }

    /**
     * Builds the same defaults as the one-argument constructor; MallTaskInfoRes uses this form for
     * its data placeholder.
     */
    public MallTaskInfoDetail(boolean isPresent, int depth) {
        this.isPresent = isPresent;
        lng = 0;
        lat = 0;
        taskId = 0;
        address = "";
        pointName = "";
        auditRule = new String[0];
        collectTag = new String[0];
        tutorial = "";
        taskTabList = new TaskTab[0];
    }

}
