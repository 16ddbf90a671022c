/*
 * Holds one entry's fields: booking and task ids, timing, price strings, a distance, integer lat
 * and lng, a type, and nested arrays of RoadDirection and RoadCoordinate. It converts between the
 * archive stream read by decode, a DPObject from toDPObject, and an Android Parcel written by
 * writeToParcel and rebuilt by CREATOR. Both readers dispatch on integer tags until an end marker,
 * so order is free and an absent field keeps its constructor default. The nested arrays are read
 * and written through the element types' own DECODER, CREATOR and toDPObjectArray, and each tag
 * number means the same field in the archive and parcel formats.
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

public class StreetMap extends BasicModel {
    /**
     * Only an argument of 16100 gives a present instance; every other value gives one with
     * isPresent false.
     */
    public static final DecodingFactory<StreetMap> DECODER = new DecodingFactory<StreetMap>() {
        @Override
        public StreetMap[] createArray(int i) {
            return new StreetMap[i];
        }

        @Override
        public StreetMap createInstance(int i) {
            return i == 16100 ? new StreetMap() : new StreetMap(false);
        }
    };
    public static final Parcelable.Creator<StreetMap> CREATOR = new Parcelable.Creator<StreetMap>() {
        @Override
        public StreetMap createFromParcel(Parcel parcel) {
            // The no-arg constructor supplies empty strings, zeros and empty arrays for any tag
            // the parcel lacks.
            StreetMap streetMap = new StreetMap();
            while (true) {
                int readInt = parcel.readInt();
                // Matches the -1 that writeToParcel writes after its last field.
                if (readInt == -1) {
                    return streetMap;
                }
                switch (readInt) {
                    case 2633:
                        streetMap.isPresent = parcel.readInt() == 1;
                        break;
                    case 9838:
                        streetMap.bookingId = parcel.readInt();
                        break;
                    case 15102:
                        streetMap.taskId = parcel.readInt();
                        break;
                    case 15930:
                        streetMap.taskName = parcel.readString();
                        break;
                    case 17936:
                        streetMap.bookingTimeRemain = parcel.readInt();
                        break;
                    case 34117:
                        streetMap.totalPrice = parcel.readString();
                        break;
                    case 36620:
                        streetMap.type = parcel.readInt();
                        break;
                    case 39311:
                        // Built with RoadCoordinate.CREATOR to mirror writeTypedArray in
                        // writeToParcel; the element creator must match what was written, or the
                        // bytes after this array are read at the wrong offset.
                        streetMap.points = parcel.createTypedArray(RoadCoordinate.CREATOR);
                        break;
                    case 39620:
                        streetMap.distance = parcel.readInt();
                        break;
                    case 41374:
                        streetMap.lat = parcel.readInt();
                        break;
                    case 41764:
                        streetMap.lng = parcel.readInt();
                        break;
                    case 43502:
                        // expiredTime is the only long field, so it is read with readLong to pair
                        // with writeLong; reading it as an int would shift every later tag.
                        streetMap.expiredTime = parcel.readLong();
                        break;
                    case 55584:
                        streetMap.unitPrice = parcel.readString();
                        break;
                    case 58804:
                        // Same pairing as points, using RoadDirection.CREATOR.
                        streetMap.directions = parcel.createTypedArray(RoadDirection.CREATOR);
                        break;
                    // A tag missing from this switch consumes no value, so the next value would be
                    // read as a tag; the tag set must stay in step with writeToParcel.
                    default:
                        break;
                }
            }
        }

        @Override
        public StreetMap[] newArray(int i) {
            return new StreetMap[i];
        }
    };
    @SerializedName("bookingId")
    public int bookingId;
    @SerializedName("bookingTimeRemain")
    public int bookingTimeRemain;
    @SerializedName("distance")
    public int distance;
    /**
     * Held as a long, so the archive reads it with unarchiver.f() while the int fields use e().
     */
    @SerializedName("expiredTime")
    public long expiredTime;
    /**
     * lat and lng are plain ints in all three formats.
     */
    @SerializedName("lat")
    public int lat;
    @SerializedName("lng")
    public int lng;
    @SerializedName("taskName")
    public String taskName;
    @SerializedName("taskId")
    public int taskId;
    @SerializedName("totalPrice")
    public String totalPrice;
    @SerializedName("type")
    public int type;
    @SerializedName("unitPrice")
    public String unitPrice;
    /**
     * directions and points default to empty arrays rather than null in each constructor, so code
     * reading a fresh object can take their length.
     */
    @SerializedName("directions")
    public RoadDirection[] directions;
    @SerializedName("points")
    public RoadCoordinate[] points;

    /**
     * Each constructor sets the same defaults, differing only in how isPresent is chosen; adding a
     * field means updating all three.
     */
    public StreetMap() {
        this.isPresent = true;
        this.expiredTime = 0;
        this.bookingId = 0;
        this.bookingTimeRemain = 0;
        this.distance = 0;
        this.unitPrice = "";
        this.totalPrice = "";
        this.directions = new RoadDirection[0];
        this.points = new RoadCoordinate[0];
        this.taskName = "";
        this.taskId = 0;
        this.lng = 0;
        this.lat = 0;
        this.type = 0;
    }

    /**
     * DECODER calls this with false for instance values other than 16100.
     */
    public StreetMap(boolean isPresent) {
        this.isPresent = isPresent;
        this.expiredTime = 0;
        this.bookingId = 0;
        this.bookingTimeRemain = 0;
        this.distance = 0;
        this.unitPrice = "";
        this.totalPrice = "";
        this.directions = new RoadDirection[0];
        this.points = new RoadCoordinate[0];
        this.taskName = "";
        this.taskId = 0;
        this.lng = 0;
        this.lat = 0;
        this.type = 0;
    }

    public StreetMap(boolean isPresent, int i) {
        this.isPresent = isPresent;
        this.expiredTime = 0;
        this.bookingId = 0;
        this.bookingTimeRemain = 0;
        this.distance = 0;
        this.unitPrice = "";
        this.totalPrice = "";
        this.directions = new RoadDirection[0];
        this.points = new RoadCoordinate[0];
        this.taskName = "";
        this.taskId = 0;
        this.lng = 0;
        this.lat = 0;
        this.type = 0;
    }

    /**
     * Returns null for a null or empty input; otherwise each non-null element becomes its DPObject
     * and null slots stay null at the same index.
     */
    public static DPObject[] toDPObjectArray(StreetMap[] maps) {
        if (maps == null || maps.length <= 0) {
            return null;
        }
        DPObject[] objects = new DPObject[maps.length];
        for (int i = 0; i < objects.length; i++) {
            if (maps[i] != null) {
                objects[i] = maps[i].toDPObject();
            } else {
                objects[i] = null;
            }
        }
        return objects;
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            // The loop stops on the first tag of zero or below; positive tags either set a field
            // or go to the default branch.
            int memberHash = unarchiver.l();
            if (memberHash > 0) {
                switch (memberHash) {
                    case 2633:
                        this.isPresent = unarchiver.d();
                        break;
                    case 9838:
                        this.bookingId = unarchiver.e();
                        break;
                    case 15102:
                        this.taskId = unarchiver.e();
                        break;
                    case 15930:
                        this.taskName = unarchiver.i();
                        break;
                    case 17936:
                        this.bookingTimeRemain = unarchiver.e();
                        break;
                    case 34117:
                        this.totalPrice = unarchiver.i();
                        break;
                    case 36620:
                        this.type = unarchiver.e();
                        break;
                    case 39311:
                        // Nested arrays are decoded through the element type's DECODER, so
                        // RoadCoordinate and RoadDirection control how their own members are read.
                        this.points = unarchiver.c(RoadCoordinate.DECODER);
                        break;
                    case 39620:
                        this.distance = unarchiver.e();
                        break;
                    case 41374:
                        this.lat = unarchiver.e();
                        break;
                    case 41764:
                        this.lng = unarchiver.e();
                        break;
                    case 43502:
                        // The long field uses f(), matching its type, rather than e() as the int
                        // fields do.
                        this.expiredTime = unarchiver.f();
                        break;
                    case 55584:
                        this.unitPrice = unarchiver.i();
                        break;
                    case 58804:
                        this.directions = unarchiver.c(RoadDirection.DECODER);
                        break;
                    default:
                        // Unknown positive tags go to unarchiver.k() and the loop continues.
                        unarchiver.k();
                        break;
                }
            } else {
                return;
            }
        }
    }

    public DPObject toDPObject() {
        // Nested arrays are first turned into DPObject arrays through
        // RoadDirection.toDPObjectArray and RoadCoordinate.toDPObjectArray, and the long
        // expiredTime is added through d() rather than b().
        return new DPObject("StreetMap").c().b("isPresent", this.isPresent).d("expiredTime", this.expiredTime).b("bookingId", this.bookingId).b("bookingTimeRemain", this.bookingTimeRemain).b("distance", this.distance).b("unitPrice", this.unitPrice).b("totalPrice", this.totalPrice).b("directions", RoadDirection.toDPObjectArray(this.directions)).b("points", RoadCoordinate.toDPObjectArray(this.points)).b("taskName", this.taskName).b("taskId", this.taskId).b("lng", this.lng).b("lat", this.lat).b("type", this.type).a();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes tag/value pairs for every field; the order differs from the reader's switch,
        // which is fine because the reader dispatches on tags.
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(43502);
        parcel.writeLong(this.expiredTime);
        parcel.writeInt(9838);
        parcel.writeInt(this.bookingId);
        parcel.writeInt(17936);
        parcel.writeInt(this.bookingTimeRemain);
        parcel.writeInt(39620);
        parcel.writeInt(this.distance);
        parcel.writeInt(55584);
        parcel.writeString(this.unitPrice);
        parcel.writeInt(34117);
        parcel.writeString(this.totalPrice);
        parcel.writeInt(58804);
        // The flags argument i is passed to writeTypedArray so nested elements are written with
        // the same flags as this object.
        parcel.writeTypedArray(this.directions, i);
        parcel.writeInt(39311);
        parcel.writeTypedArray(this.points, i);
        parcel.writeInt(15930);
        parcel.writeString(this.taskName);
        parcel.writeInt(15102);
        parcel.writeInt(this.taskId);
        parcel.writeInt(41764);
        parcel.writeInt(this.lng);
        parcel.writeInt(41374);
        parcel.writeInt(this.lat);
        parcel.writeInt(36620);
        parcel.writeInt(this.type);
        // The -1 end marker must come last; without it createFromParcel would keep reading past
        // this object.
        parcel.writeInt(-1);
    }
}
