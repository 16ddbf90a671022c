/*
 * Response model whose payload is one boolean data flag, next to the inherited isPresent,
 * timestamp, msg and code fields. It decodes from the Unarchiver member-hash stream, round-trips
 * through a Parcel as tag/value pairs that end in -1, and converts to a DPObject. Both booleans,
 * data and isPresent, are stored as ints in a Parcel and as booleans in the other two forms.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.DPObject;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class DailySignInRemindRes extends PaipaiRes {
  /**
   * createInstance returns a present instance only for 10141; any other value yields an instance
   * marked not present.
   */
  public static final DecodingFactory<DailySignInRemindRes> DECODER = new DecodingFactory() {

    public DailySignInRemindRes[] createArray(int i) {
      return new DailySignInRemindRes[i];
    }

    public DailySignInRemindRes createInstance(int i) {
      return i == 10141 ? new DailySignInRemindRes() : new DailySignInRemindRes(false);
    }
  };
  public static final Parcelable.Creator<DailySignInRemindRes> CREATOR = new Parcelable.Creator<DailySignInRemindRes>() {
    @Override
    public DailySignInRemindRes createFromParcel(Parcel parcel) {
      return parseFromParcel(parcel);
    }

    @Override
    public DailySignInRemindRes[] newArray(int i) {
      return createArray(i);
    }

    // Reads tagged fields until the -1 terminator; unknown tags are ignored.
    public DailySignInRemindRes parseFromParcel(Parcel parcel) {
      // Starts from the defaults, so a parcel that lacks a tag leaves that field at its default,
      // for example data false and code 0.
      DailySignInRemindRes dailySignInRemindRes = new DailySignInRemindRes();
      while (true) {
        int readInt = parcel.readInt();
        if (readInt == -1) {
          return dailySignInRemindRes;
        }
        if (readInt == 2633) {
          dailySignInRemindRes.isPresent = parcel.readInt() == 1;
        } else if (readInt == 10847) {
          dailySignInRemindRes.timestamp = parcel.readLong();
        } else if (readInt == 42880) {
          dailySignInRemindRes.msg = parcel.readString();
        } else if (readInt == 44483) {
          dailySignInRemindRes.code = parcel.readInt();
        } else if (readInt == 61316) {
          // Only exactly 1 reads back as true; a stored 2 would yield false.
          dailySignInRemindRes.data = parcel.readInt() == 1;
        }
      }
    }

    public DailySignInRemindRes[] createArray(int i) {
      return new DailySignInRemindRes[i];
    }
  };
  @SerializedName("data")
  public boolean data;

  /**
   * A default instance is present, with timestamp 0, an empty msg, code 0 and data false.
   */
  public DailySignInRemindRes() {
    this.isPresent = true;
    this.timestamp = 0;
    this.msg = "";
    this.code = 0;
    this.data = false;
  }

  public DailySignInRemindRes(boolean isPresent) {
    this.isPresent = isPresent;
    this.timestamp = 0;
    this.msg = "";
    this.code = 0;
    this.data = false;
  }

  /**
   * The int argument is not read; data is a primitive, so there is no nested model to build.
   */
  public DailySignInRemindRes(boolean isPresent, int i) {
    this.isPresent = isPresent;
    this.timestamp = 0;
    this.msg = "";
    this.code = 0;
    this.data = false;
  }

  @Override
  public void decode(Unarchiver reader) throws ArchiveException {
    while (true) {
      int memberHash = reader.l();
      if (memberHash <= 0) {
        return;
      }
      if (memberHash == 2633) {
        this.isPresent = reader.d();
      } else if (memberHash == 10847) {
        this.timestamp = reader.f();
      } else if (memberHash == 42880) {
        this.msg = reader.i();
      } else if (memberHash == 44483) {
        this.code = reader.e();
      } else if (memberHash != 61316) {
        reader.k();
      } else {
        this.data = reader.d();
      }
    }
  }

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    parcel.writeInt(2633);
    parcel.writeInt(this.isPresent ? 1 : 0);
    parcel.writeInt(10847);
    parcel.writeLong(this.timestamp);
    parcel.writeInt(42880);
    parcel.writeString(this.msg);
    parcel.writeInt(44483);
    parcel.writeInt(this.code);
    parcel.writeInt(61316);
    parcel.writeInt(this.data ? 1 : 0);
    parcel.writeInt(-1);
  }

  /**
   * Returns null for a null or zero-length array; otherwise the result keeps the same length and
   * positions, and null entries stay null.
   */
  public static DPObject[] toDPObjects(DailySignInRemindRes[] dailySignInRemindResArr) {
    if (dailySignInRemindResArr == null || dailySignInRemindResArr.length <= 0) {
      return null;
    }
    DPObject[] objects = new DPObject[dailySignInRemindResArr.length];
    int length = dailySignInRemindResArr.length;
    for (int i = 0; i < length; i++) {
      if (dailySignInRemindResArr[i] != null) {
        objects[i] = dailySignInRemindResArr[i].toDPObject();
      } else {
        objects[i] = null;
      }
    }
    return objects;
  }

  @Override
  public DPObject toDPObject() {
    return new DPObject("DailySignInRemindRes").d().b("isPresent", this.isPresent).d("timestamp", this.timestamp).b("msg", this.msg).b("code", this.code).b("data", this.data).a();
  }
}
