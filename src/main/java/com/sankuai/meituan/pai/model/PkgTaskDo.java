/*
 * Holds one package task and converts it between the archive stream (decode), an Android Parcel
 * (writeToParcel and CREATOR) and a DPObject (toDPObject). It extends BasicModel directly, so
 * besides isPresent it carries only its own fields: identifiers, counts, a name and address,
 * integer lat/lng, a nested TaskCost and an array of RoadCoordinate. Both readers start from a
 * default instance and fill in only the tagged members they find. The same integer tag identifies
 * a member in decode, in read and in writeToParcel. PkgTaskDetail embeds this type through
 * DECODER, CREATOR and toDPObject.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.dianping.model.BasicModel;
import com.dianping.model.SingleClassLoader;
import com.google.gson.annotations.SerializedName;

public class PkgTaskDo extends BasicModel {

    /**
     * Null or empty input returns null instead of an empty array. Otherwise each element is
     * converted at the same index, and null elements stay null.
     */
    public static DPObject[] toDpObjects(PkgTaskDo[] arr) {
        if(arr != null && arr.length > 0) {
            DPObject[] objs = new DPObject[arr.length];

            for(int i = 0; i < arr.length; ++i) {
                if(arr[i] != null) {
                    objs[i] = arr[i].toDPObject();
                } else {
                    objs[i] = null;
                }
            }

            return objs;
        }

        return null;
    }

    @SerializedName("pkgNo")
    public String pkgNo;

    @SerializedName("pkgType")
    public int pkgType;

    @SerializedName("serialId")
    public String serialId;

    /**
     * subTaskDoneCnt, subTaskThresholdCnt and subTaskCnt are plain ints copied as they are.
     * Nothing here checks how they relate to each other.
     */
    @SerializedName("subTaskDoneCnt")
    public int subTaskDoneCnt;

    @SerializedName("subTaskThresholdCnt")
    public int subTaskThresholdCnt;

    @SerializedName("subTaskCnt")
    public int subTaskCnt;

    /**
     * After the no-arg or boolean constructor this is a non-present TaskCost placeholder, so it is
     * non-null. The depth constructor can leave it null.
     */
    @SerializedName("taskCost")
    public TaskCost taskCost;

    /**
     * Starts as a zero-length array. The archive path fills it with RoadCoordinate.DECODER and the
     * parcel path with RoadCoordinate.CREATOR.
     */
    @SerializedName("geoPoints")
    public RoadCoordinate[] geoPoints;

    @SerializedName("address")
    public String address;

    @SerializedName("taskName")
    public String taskName;

    /**
     * A long in every format: readLong in decode and read, writeLong when parceling, putLong in
     * the DPObject.
     */
    @SerializedName("taskId")
    public long taskId;

    /**
     * lng and lat are stored and transferred as ints with no conversion anywhere in this class.
     */
    @SerializedName("lng")
    public int lng;

    @SerializedName("lat")
    public int lat;

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // Reads member hashes until one is zero or negative. Each known hash reads one value of
        // its field's type, with ints, strings, a long, an array and a nested object all handled
        // separately.
        while(true) {
            int index = unarchiver.readMemberHash();
            if(index <= 0) {
                break;
            }

            switch(index) {
                case 2633: {
                    this.isPresent = unarchiver.readBoolean();
                    continue;
                }
                case 2901: {
                    this.serialId = unarchiver.readString();
                    continue;
                }
                case 3589: {
                    this.pkgType = unarchiver.readInt();
                    continue;
                }
                case 7919: {
                    this.subTaskDoneCnt = unarchiver.readInt();
                    continue;
                }
                case 8291: {
                    this.address = unarchiver.readString();
                    continue;
                }
                case 14155: {
                    this.subTaskCnt = unarchiver.readInt();
                    continue;
                }
                case 15102: {
                    this.taskId = unarchiver.readLong();
                    continue;
                }
                case 15930: {
                    this.taskName = unarchiver.readString();
                    continue;
                }
                case 30096: {
                    this.geoPoints = unarchiver.readArray(RoadCoordinate.DECODER);
                    continue;
                }
                case 32497: {
                    this.pkgNo = unarchiver.readString();
                    continue;
                }
                case 41374: {
                    this.lat = unarchiver.readInt();
                    continue;
                }
                case 41764: {
                    this.lng = unarchiver.readInt();
                    continue;
                }
                case 48448: {
                    this.subTaskThresholdCnt = unarchiver.readInt();
                    continue;
                }
                case 59764: {
                    this.taskCost = unarchiver.readObject(TaskCost.DECODER);
                    continue;
                }
                // An unknown hash has its value consumed by skipAny, which keeps the next
                // readMemberHash aligned on a member boundary.
                default: {
                    unarchiver.skipAny();
                }
            }
        }
    }

    public static final Parcelable.Creator<PkgTaskDo> CREATOR = new Parcelable.Creator<PkgTaskDo>() {
        @Override
        public PkgTaskDo createFromParcel(Parcel parcel) {
            return this.read(parcel);
        }

        @Override
        public PkgTaskDo[] newArray(int size) {
            return this.createArray(size);
        }

        public PkgTaskDo[] createArray(int size) {
            return new PkgTaskDo[size];
        }

        // Starts from the no-arg defaults and applies tag/value pairs until the -1 terminator.
        // Pairs are matched by tag, so writeToParcel's order does not matter.
        public PkgTaskDo read(Parcel parcel) {
            PkgTaskDo task = new PkgTaskDo();
            while(true) {
                int flag = parcel.readInt();
                if(flag == -1) {
                    break;
                }

                switch(flag) {
                    case 2633: {
                        // isPresent travels as 1 or 0, and any other int reads as false.
                        task.isPresent = (parcel.readInt() == 1 ? true : false);
                        continue;
                    }
                    case 2901: {
                        task.serialId = parcel.readString();
                        continue;
                    }
                    case 3589: {
                        task.pkgType = parcel.readInt();
                        continue;
                    }
                    case 7919: {
                        task.subTaskDoneCnt = parcel.readInt();
                        continue;
                    }
                    case 8291: {
                        task.address = parcel.readString();
                        continue;
                    }
                    case 14155: {
                        task.subTaskCnt = parcel.readInt();
                        continue;
                    }
                    case 15102: {
                        task.taskId = parcel.readLong();
                        continue;
                    }
                    case 15930: {
                        task.taskName = parcel.readString();
                        continue;
                    }
                    case 30096: {
                        // Pairs with writeTypedArray in writeToParcel. The element format is
                        // whatever RoadCoordinate.CREATOR reads.
                        task.geoPoints = parcel.createTypedArray(RoadCoordinate.CREATOR);
                        continue;
                    }
                    case 32497: {
                        task.pkgNo = parcel.readString();
                        continue;
                    }
                    case 41374: {
                        task.lat = parcel.readInt();
                        continue;
                    }
                    case 41764: {
                        task.lng = parcel.readInt();
                        continue;
                    }
                    case 48448: {
                        task.subTaskThresholdCnt = parcel.readInt();
                        continue;
                    }
                    case 59764: {
                        // The nested TaskCost is rebuilt with readParcelable and a class loader
                        // for TaskCost, matching writeParcelable in writeToParcel.
                        task.taskCost = parcel.readParcelable(new SingleClassLoader(TaskCost.class));
                        continue;
                    }
                    default: {
                        continue;
                    }
                }
            }

            return task;
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Writes every field as a tag followed by its value, ending with -1. Adding a field needs
        // a tag here, a matching case in read, and the same tag in decode.
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(32497);
        parcel.writeString(this.pkgNo);
        parcel.writeInt(3589);
        parcel.writeInt(this.pkgType);
        parcel.writeInt(2901);
        parcel.writeString(this.serialId);
        parcel.writeInt(7919);
        parcel.writeInt(this.subTaskDoneCnt);
        parcel.writeInt(48448);
        parcel.writeInt(this.subTaskThresholdCnt);
        parcel.writeInt(14155);
        parcel.writeInt(this.subTaskCnt);
        parcel.writeInt(59764);
        parcel.writeParcelable(this.taskCost, flags);
        parcel.writeInt(30096);
        parcel.writeTypedArray(this.geoPoints, flags);
        parcel.writeInt(8291);
        parcel.writeString(this.address);
        parcel.writeInt(15930);
        parcel.writeString(this.taskName);
        parcel.writeInt(15102);
        parcel.writeLong(this.taskId);
        parcel.writeInt(41764);
        parcel.writeInt(this.lng);
        parcel.writeInt(41374);
        parcel.writeInt(this.lat);
        // Terminator that stops read's loop.
        parcel.writeInt(-1);
    }

    public static final DecodingFactory<PkgTaskDo> DECODER = new DecodingFactory<PkgTaskDo>() {
        public PkgTaskDo create(int index) {
            // Index 48058 yields a present instance. Any other index yields isPresent false with
            // the same empty defaults.
            if(index == 48058) {
                return new PkgTaskDo();
            }
            else {
                return new PkgTaskDo(false);
            }
        }

        public PkgTaskDo[] createArray(int size) {
            return new PkgTaskDo[size];
        }

        @Override
        public PkgTaskDo createInstance(int index) {
            return this.create(index);
        }
    };

    public DPObject toDPObject() {
        // Writes all fields under their names. taskCost is written only when its isPresent is
        // true, and otherwise the key holds null. geoPoints goes through
        // RoadCoordinate.toDPObjectArray, so an empty array becomes whatever that helper returns
        // for it.
        return new DPObject("PkgTaskDo")
                .edit()
                .putBoolean("isPresent", this.isPresent)
                .putString("pkgNo", this.pkgNo)
                .putInt("pkgType", this.pkgType)
                .putString("serialId", this.serialId)
                .putInt("subTaskDoneCnt", this.subTaskDoneCnt)
                .putInt("subTaskThresholdCnt", this.subTaskThresholdCnt)
                .putInt("subTaskCnt", this.subTaskCnt)
                .putObject("taskCost", this.taskCost.isPresent ? this.taskCost.toDPObject() : null)
                .putArray("geoPoints", RoadCoordinate.toDPObjectArray(this.geoPoints))
                .putString("address", this.address)
                .putString("taskName", this.taskName)
                .putLong("taskId", this.taskId)
                .putInt("lng", this.lng)
                .putInt("lat", this.lat)
                .generate();
    }

    /**
     * Defaults are isPresent true, empty strings, zero numbers, a zero-length geoPoints array and
     * a non-present TaskCost built at depth 0.
     */
    public PkgTaskDo() {
        this.isPresent = true;
        this.pkgNo = "";
        this.pkgType = 0;
        this.serialId = "";
        this.subTaskDoneCnt = 0;
        this.subTaskThresholdCnt = 0;
        this.subTaskCnt = 0;
        this.taskCost = new TaskCost(false, 0);
        this.geoPoints = new RoadCoordinate[0];
        this.address = "";
        this.taskName = "";
        this.taskId = 0;
        this.lng = 0;
        this.lat = 0;
    }

    /**
     * Identical defaults, with isPresent chosen by the caller. DECODER uses this for non-present
     * instances.
     */
    public PkgTaskDo(boolean isPresent) {
        this.isPresent = isPresent;
        this.pkgNo = "";
        this.pkgType = 0;
        this.serialId = "";
        this.subTaskDoneCnt = 0;
        this.subTaskThresholdCnt = 0;
        this.subTaskCnt = 0;
        this.taskCost = new TaskCost(false, 0);
        this.geoPoints = new RoadCoordinate[0];
        this.address = "";
        this.taskName = "";
        this.taskId = 0;
        this.lng = 0;
        this.lat = 0;
    }

    public PkgTaskDo(boolean isPresent, int depth) {
        // nested models are only created while the nesting depth stays below 12
        ++depth;
        this.isPresent = isPresent;
        this.pkgNo = "";
        this.pkgType = 0;
        this.serialId = "";
        this.subTaskDoneCnt = 0;
        this.subTaskThresholdCnt = 0;
        this.subTaskCnt = 0;
        // With depth 3 passed in, the increment gives 4 and TaskCost(false, 4) is built. With 11
        // passed in, it gives 12 and taskCost is null.
        TaskCost cost = depth < 12 ? new TaskCost(false, depth) : null;
        this.taskCost = cost;
        this.geoPoints = new RoadCoordinate[0];
        this.address = "";
        this.taskName = "";
        this.taskId = 0;
        this.lng = 0;
        this.lat = 0;
    }
}
