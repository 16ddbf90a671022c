/*
 * Describes a city's task groups: a TaskGroupData array, a total count, a city name and two city
 * ids, plus the inherited isPresent flag. It converts to and from an Unarchiver stream through
 * decode, a DPObject through toDPObject, and an Android Parcel through writeToParcel and CREATOR.
 * Each field uses one integer key shared by decode, CREATOR and writeToParcel. The group array is
 * handed to TaskGroupData through its DECODER, CREATOR and toDPObjectArray.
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

public class TopGroup extends BasicModel {
  /**
   * A hash equal to the checked value gives a present group. Any other hash gives one with
   * isPresent false and the same empty defaults.
   */
  public static final DecodingFactory<TopGroup> DECODER = new DecodingFactory<TopGroup>() {
    @Override
    public TopGroup[] createArray(int size) {
      return new TopGroup[size];
    }

    @Override
    public TopGroup createInstance(int hash) {
      if (hash == 65209)
        return new TopGroup();
      return new TopGroup(false);
    }
  };
  public static final Parcelable.Creator<TopGroup> CREATOR = new Parcelable.Creator<TopGroup>() {
    @Override
    public TopGroup createFromParcel(Parcel parcel) {
      TopGroup group = new TopGroup();
      // Reads keys until -1, so fields may come in any order. Missing fields keep the constructor
      // defaults, including an empty group array.
      while (true) {
        int i = parcel.readInt();
        if (i == -1)
          return group;
        switch (i) {
        default:
          break;
        case 32744:
          group.mtCityId = parcel.readInt();
          break;
        case 29140:
          group.cityName = parcel.readString();
          break;
        case 25232:
          group.dpCityId = parcel.readInt();
          break;
        case 25642:
          // createTypedArray pairs with writeTypedArray in writeToParcel and builds each element
          // with TaskGroupData.CREATOR.
          group.groupList = parcel.createTypedArray(TaskGroupData.CREATOR);
          break;
        case 9292:
          group.totalCount = parcel.readInt();
          break;
        case 2633:
          // Only 1 counts as true; writeToParcel writes either 1 or 0.
          group.isPresent = parcel.readInt() == 1;
        }
      }
    }

    @Override
    public TopGroup[] newArray(int size) {
      return new TopGroup[size];
    }
  };

  @SerializedName("cityName")
  public String cityName;

  @SerializedName("dpCityId")
  public int dpCityId;

  @SerializedName("groupList")
  public TaskGroupData[] groupList;

  @SerializedName("mtCityId")
  public int mtCityId;

  @SerializedName("totalCount")
  public int totalCount;

  /**
   * groupList starts as an empty array rather than null, strings start empty and numbers start at
   * zero.
   */
  public TopGroup() {
    this.isPresent = true;
    this.groupList = new TaskGroupData[0];
    this.totalCount = 0;
    this.cityName = "";
    this.mtCityId = 0;
    this.dpCityId = 0;
  }

  public TopGroup(boolean isPresent) {
    this.isPresent = isPresent;
    this.groupList = new TaskGroupData[0];
    this.totalCount = 0;
    this.cityName = "";
    this.mtCityId = 0;
    this.dpCityId = 0;
  }

  /**
   * TopGroupRes calls this with a depth, but TopGroup builds no nested default from it, so the
   * result matches TopGroup(isPresent).
   */
  public TopGroup(boolean isPresent, int depth) {
    int i = depth + 1;
    this.isPresent = isPresent;
    this.groupList = new TaskGroupData[0];
    this.totalCount = 0;
    this.cityName = "";
    this.mtCityId = 0;
    this.dpCityId = 0;
  }

  public static DPObject[] toDPObjectArray(TopGroup[] groups) {
    // Null or empty input returns null, and null entries stay null at the same index.
    if ((groups == null) || (groups.length <= 0))
      return null;
    DPObject[] objects = new DPObject[groups.length];
    int j = groups.length;
    int i = 0;
    while (true) {
      if (i >= j)
        return objects;
      if (groups[i] != null)
        objects[i] = groups[i].toDPObject();
      else
        objects[i] = null;
      ++i;
    }
  }

  @Override
  public void decode(Unarchiver unarchiver)
    throws ArchiveException {
    while (true) {
      int i = unarchiver.l();
      // A key of zero or less ends decoding. Keys not listed go to the default branch, and the
      // loop goes on.
      if (i <= 0)
        return;
      switch (i) {
      default:
        unarchiver.k();
        break;
      case 32744:
        this.mtCityId = unarchiver.e();
        break;
      case 29140:
        this.cityName = unarchiver.i();
        break;
      case 25232:
        this.dpCityId = unarchiver.e();
        break;
      case 25642:
        // The group array is decoded with TaskGroupData.DECODER and replaces the default empty
        // array.
        this.groupList = unarchiver.c(TaskGroupData.DECODER);
        break;
      case 9292:
        this.totalCount = unarchiver.e();
        break;
      case 2633:
        this.isPresent = unarchiver.d();
      }
    }
  }

  public DPObject toDPObject()
  {
    // groupList is converted through TaskGroupData.toDPObjectArray before it is added. The scalar
    // fields are added under the same names used in @SerializedName.
    return new DPObject("TopGroup").c().b("isPresent", this.isPresent).b("groupList", TaskGroupData.toDPObjectArray(this.groupList)).b("totalCount", this.totalCount).b("cityName", this.cityName).b("mtCityId", this.mtCityId).b("dpCityId", this.dpCityId).a();
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // Writes each key before its value, in a fixed order, and ends with -1. CREATOR accepts any
    // order but needs the same keys.
    parcel.writeInt(2633);
    parcel.writeInt(this.isPresent ? 1 : 0);
    parcel.writeInt(25642);
    parcel.writeTypedArray(this.groupList, flags);
    parcel.writeInt(9292);
    parcel.writeInt(this.totalCount);
    parcel.writeInt(29140);
    parcel.writeString(this.cityName);
    parcel.writeInt(32744);
    parcel.writeInt(this.mtCityId);
    parcel.writeInt(25232);
    parcel.writeInt(this.dpCityId);
    parcel.writeInt(-1);
  }
}
