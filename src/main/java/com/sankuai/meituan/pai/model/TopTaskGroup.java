/*
 * Holds one task group, made of an id, a name and an int array of child group ids, along with the
 * inherited isPresent flag. It converts to and from an Unarchiver stream through decode, a
 * DPObject through toDPObject, and an Android Parcel through writeToParcel and CREATOR. decode and
 * CREATOR map the same integer keys onto fields, and writeToParcel writes those keys, ending with
 * -1.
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

public class TopTaskGroup extends BasicModel {
  /**
   * A hash equal to the checked value gives a present group; any other hash gives one with
   * isPresent false.
   */
  public static final DecodingFactory<TopTaskGroup> DECODER = new DecodingFactory<TopTaskGroup>() {
    @Override
    public TopTaskGroup[] createArray(int size) {
      return new TopTaskGroup[size];
    }

    @Override
    public TopTaskGroup createInstance(int hash) {
      if (hash == 43065)
        return new TopTaskGroup();
      return new TopTaskGroup(false);
    }
  };
  public static final Parcelable.Creator<TopTaskGroup> CREATOR = new Parcelable.Creator<TopTaskGroup>() {
    @Override
    public TopTaskGroup createFromParcel(Parcel parcel) {
      TopTaskGroup group = new TopTaskGroup();
      // Reads key and value pairs until -1, in any order. Fields not present keep the defaults of
      // the no-argument constructor.
      while (true) {
        int i = parcel.readInt();
        if (i == -1)
          return group;
        switch (i) {
        default:
          break;
        case 19079:
          group.groupId = parcel.readInt();
          break;
        case 10902:
          // createIntArray reads the array that writeIntArray wrote in writeToParcel, length
          // first, then the elements.
          group.childGroupIds = parcel.createIntArray();
          break;
        case 10802:
          group.groupName = parcel.readString();
          break;
        case 2633:
          // Only 1 counts as true; writeToParcel writes either 1 or 0.
          group.isPresent = parcel.readInt() == 1;
        }
      }
    }

    @Override
    public TopTaskGroup[] newArray(int size) {
      return new TopTaskGroup[size];
    }
  };

  @SerializedName("childGroupIds")
  public int[] childGroupIds;

  @SerializedName("groupId")
  public int groupId;

  @SerializedName("groupName")
  public String groupName;

  /**
   * childGroupIds starts as an empty array rather than null, the name starts empty and the id
   * starts at zero.
   */
  public TopTaskGroup() {
    this.isPresent = true;
    this.childGroupIds = new int[0];
    this.groupName = "";
    this.groupId = 0;
  }

  public TopTaskGroup(boolean isPresent) {
    this.isPresent = isPresent;
    this.childGroupIds = new int[0];
    this.groupName = "";
    this.groupId = 0;
  }

  /**
   * depth is accepted only to match the other models. There is no nested model, so the result
   * equals TopTaskGroup(isPresent).
   */
  public TopTaskGroup(boolean isPresent, int depth) {
    int i = depth + 1;
    this.isPresent = isPresent;
    this.childGroupIds = new int[0];
    this.groupName = "";
    this.groupId = 0;
  }

  public static DPObject[] toDPObjectArray(TopTaskGroup[] groups) {
    // Returns null for null or empty input, and each null entry stays null at the same position.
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
      // A key of zero or less ends the loop. Other unlisted keys go to the default branch and
      // reading continues.
      if (i <= 0)
        return;
      switch (i) {
      default:
        unarchiver.k();
        break;
      case 19079:
        this.groupId = unarchiver.e();
        break;
      case 10902:
        this.childGroupIds = unarchiver.m();
        break;
      case 10802:
        this.groupName = unarchiver.i();
        break;
      case 2633:
        this.isPresent = unarchiver.d();
      }
    }
  }

  public DPObject toDPObject()
  {
    // Fields are added under the same names used in @SerializedName, with childGroupIds passed as
    // the int array itself.
    return new DPObject("TopTaskGroup").c().b("isPresent", this.isPresent).a("childGroupIds", this.childGroupIds).b("groupName", this.groupName).b("groupId", this.groupId).a();
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // Writes isPresent, childGroupIds, groupName and groupId, each after its key, then the -1
    // terminator that CREATOR stops on.
    parcel.writeInt(2633);
    parcel.writeInt(this.isPresent ? 1 : 0);
    parcel.writeInt(10902);
    parcel.writeIntArray(this.childGroupIds);
    parcel.writeInt(10802);
    parcel.writeString(this.groupName);
    parcel.writeInt(19079);
    parcel.writeInt(this.groupId);
    parcel.writeInt(-1);
  }
}
