/*
 * Holds a task tag's color and name strings, plus the inherited isPresent flag, and converts it to
 * and from an Unarchiver stream through decode, a DPObject through toDPObject, and an Android
 * Parcel through writeToParcel and CREATOR. decode and CREATOR map the same integer keys onto
 * fields, and writeToParcel writes those keys, so a key changed in one place must change in all
 * three.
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

public class TaskTag extends BasicModel {
  /**
   * A hash equal to the checked value yields a present tag; any other hash yields one with
   * isPresent false.
   */
  public static final DecodingFactory<TaskTag> DECODER = new DecodingFactory<TaskTag>() {
    @Override
    public TaskTag[] createArray(int size) {
      return new TaskTag[size];
    }

    @Override
    public TaskTag createInstance(int hash) {
      if (hash == 63522)
        return new TaskTag();
      return new TaskTag(false);
    }
  };
  public static final Parcelable.Creator<TaskTag> CREATOR = new Parcelable.Creator<TaskTag>() {
    @Override
    public TaskTag createFromParcel(Parcel parcel) {
      TaskTag tag = new TaskTag();
      // Loops over key and value pairs until the -1 key. Fields absent from the parcel keep their
      // empty-string defaults.
      while (true) {
        int i = parcel.readInt();
        if (i == -1)
          return tag;
        switch (i) {
        default:
          break;
        case 31416:
          tag.name = parcel.readString();
          break;
        case 2633:
          // Only 1 counts as true; writeToParcel writes either 1 or 0.
          tag.isPresent = parcel.readInt() == 1;
          break;
        case 10948:
          tag.color = parcel.readString();
        }
      }
    }

    @Override
    public TaskTag[] newArray(int size) {
      return new TaskTag[size];
    }
  };

  @SerializedName("color")
  public String color;

  @SerializedName("name")
  public String name;

  public TaskTag() {
    this.isPresent = true;
    this.color = "";
    this.name = "";
  }

  public TaskTag(boolean isPresent) {
    this.isPresent = isPresent;
    this.color = "";
    this.name = "";
  }

  /**
   * depth is accepted so the signature matches the other models. A tag has no nested model to
   * build, so the result equals TaskTag(isPresent).
   */
  public TaskTag(boolean isPresent, int depth) {
    int i = depth + 1;
    this.isPresent = isPresent;
    this.color = "";
    this.name = "";
  }

  public static DPObject[] toDPObjectArray(TaskTag[] tags) {
    // Returns null for null or empty input, and a null entry maps to null at the same position.
    if ((tags == null) || (tags.length <= 0))
      return null;
    DPObject[] objects = new DPObject[tags.length];
    int j = tags.length;
    int i = 0;
    while (true) {
      if (i >= j)
        return objects;
      if (tags[i] != null)
        objects[i] = tags[i].toDPObject();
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
      // Stops at a key of zero or less. Unlisted keys go to the default branch before the next key
      // is read.
      if (i <= 0)
        return;
      switch (i) {
      default:
        unarchiver.k();
        break;
      case 31416:
        this.name = unarchiver.i();
        break;
      case 2633:
        this.isPresent = unarchiver.d();
        break;
      case 10948:
        this.color = unarchiver.i();
      }
    }
  }

  public DPObject toDPObject()
  {
    return new DPObject("TaskTag").c().b("isPresent", this.isPresent).b("color", this.color).b("name", this.name).a();
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // Writes isPresent, color and name, each after its key, then the -1 terminator that CREATOR
    // waits for.
    parcel.writeInt(2633);
    parcel.writeInt(this.isPresent ? 1 : 0);
    parcel.writeInt(10948);
    parcel.writeString(this.color);
    parcel.writeInt(31416);
    parcel.writeString(this.name);
    parcel.writeInt(-1);
  }
}
