/*
 * Holds an array of TaskGroupTypeData entries together with two city ids, a city name, a total
 * count and the isPresent flag, and converts them between Unarchiver archives, Android Parcels and
 * DPObjects. The entries are handed to TaskGroupTypeData: decode uses its DECODER,
 * createFromParcel uses its CREATOR, and toDPObject uses its toDPObjectArray. Parcel data is a run
 * of int tags, each followed by its value and ended by -1, and the archive and parcel readers use
 * the same tag for each field. Tag 2633 for isPresent appears in every model here, and 9292 for
 * totalCount also matches TaskGroup.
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

public class TaskGroupType extends BasicModel {

    public static final DecodingFactory<TaskGroupType> DECODER = new DecodingFactory<TaskGroupType>() {

        @Override
        public TaskGroupType[] createArray(int size) {
            return (new TaskGroupType[size]);
        }


        @Override
        public TaskGroupType createInstance(int type) {
            // Only the matching type number gives a present instance; any other type gives one
            // with isPresent false and default fields.
            if (type == 27646) {
                return new TaskGroupType();
            } else {
                return new TaskGroupType(false);
            }
        }

    };
    public static final Parcelable.Creator<TaskGroupType> CREATOR = new Parcelable.Creator<TaskGroupType>() {


        public TaskGroupType[] newArray(int size) {
            return new TaskGroupType[size];
        }

        public TaskGroupType createFromParcel(Parcel source) {
            // Starting from the default instance means any tag the parcel lacks leaves zero ids,
            // an empty city name or a zero-length groupTypeList.
            TaskGroupType object = new TaskGroupType();
            while (true) {
                int i = source.readInt();
                switch (i) {
                    default:
                        // unknown tags are skipped
                        break;
                    case 25232:
                        object.dpCityId = source.readInt();
                        break;
                    case 32744:
                        object.mtCityId = source.readInt();
                        break;
                    case 2633:
                        object.isPresent = source.readInt() == 1;
                        break;
                    case 41107:
                        // This call must stay paired with writeTypedArray in writeToParcel, so
                        // that createTypedArray reads back the same layout.
                        object.groupTypeList = source.createTypedArray(TaskGroupTypeData.CREATOR);
                        break;
                    case 9292:
                        object.totalCount = source.readInt();
                        break;
                    case 29140:
                        object.cityName = source.readString();
                        break;
                    case -1:
                        return object;
                }
            }
        }


    };

    /**
     * mtCityId and dpCityId are separate ints, each with its own tag. Both default to 0, and
     * nothing here links one to the other.
     */
    @SerializedName("mtCityId")
    public int mtCityId;
    @SerializedName("dpCityId")
    public int dpCityId;
    @SerializedName("groupTypeList")
    public TaskGroupTypeData[] groupTypeList;
    @SerializedName("totalCount")
    public int totalCount;
    @SerializedName("cityName")
    public String cityName;

    /**
     * Strings start empty and the array starts with zero length, so none of these fields begins as
     * null.
     */
    public TaskGroupType() {
        this.isPresent = true;
        this.mtCityId = 0;
        this.dpCityId = 0;
        this.groupTypeList = new TaskGroupTypeData[0];
        this.totalCount = 0;
        this.cityName = "";
    }


    public TaskGroupType(boolean isPresent) {
        this.isPresent = isPresent;
        this.mtCityId = 0;
        this.dpCityId = 0;
        this.groupTypeList = new TaskGroupTypeData[0];
        this.totalCount = 0;
        this.cityName = "";
    }

    public TaskGroupType(boolean isPresent, int depth) {
        int nextDepth = depth + 1;
        this.isPresent = isPresent;
        this.mtCityId = 0;
        this.dpCityId = 0;
        this.groupTypeList = new TaskGroupTypeData[0];
        this.totalCount = 0;
        this.cityName = "";
    }

    /**
     * A null or empty input returns null rather than an empty array, and null elements stay null
     * at the same index.
     */
    public static DPObject[] toDPObjectArray(TaskGroupType[] array) {
        DPObject[] dpos = null;
        if (array != null && array.length > 0) {
            dpos = new DPObject[array.length];
            for (int i = 0; i < array.length; i++) {
                if (array[i] != null) {
                    dpos[i] = array[i].toDPObject();
                } else {
                    dpos[i] = null;
                }
            }
        }
        return dpos;
    }


    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        int i = 0;
        // The loop stops at the first non-positive value from decoder.l(). Unmatched values go to
        // decoder.k(), and the fields they would have set keep their constructor defaults.
        while ((i = decoder.l()) > 0) {
            switch (i) {
                default:
                    decoder.k();
                    break;
                case 25232:
                    this.dpCityId = decoder.e();
                    break;
                case 32744:
                    this.mtCityId = decoder.e();
                    break;
                case 2633:
                    this.isPresent = decoder.d();
                    break;
                case 41107:
                    this.groupTypeList = decoder.c(TaskGroupTypeData.DECODER);
                    break;
                case 9292:
                    this.totalCount = decoder.e();
                    break;
                case 29140:
                    this.cityName = decoder.i();
                    break;
            }
        }
    }


    public DPObject toDPObject() {
        return new DPObject("TaskGroupType").c()
                .b("isPresent", this.isPresent)
                .b("mtCityId", this.mtCityId)
                .b("dpCityId", this.dpCityId)
                .b("groupTypeList", TaskGroupTypeData.toDPObjectArray(this.groupTypeList))
                .b("totalCount", this.totalCount)
                .b("cityName", this.cityName)
                .a();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Each value follows its own tag, so this write order (isPresent, mtCityId, dpCityId,
        // groupTypeList, totalCount, cityName) need not match the reader's cases. A new field
        // needs the same tag here, in createFromParcel and in decode.
        dest.writeInt(2633);
        dest.writeInt(this.isPresent ? 1 : 0);
        dest.writeInt(32744);
        dest.writeInt(this.mtCityId);
        dest.writeInt(25232);
        dest.writeInt(this.dpCityId);
        dest.writeInt(41107);
        dest.writeTypedArray(this.groupTypeList, flags);
        dest.writeInt(9292);
        dest.writeInt(this.totalCount);
        dest.writeInt(29140);
        dest.writeString(this.cityName);
        dest.writeInt(-1);
    }


}
