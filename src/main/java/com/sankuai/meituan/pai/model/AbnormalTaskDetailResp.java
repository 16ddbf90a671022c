/*
 * Response model that wraps an AbnormalTaskDetailInfo in data, next to the inherited isPresent,
 * timestamp, msg and code fields. It decodes from the Unarchiver member-hash stream, round-trips
 * through a Parcel as tag/value pairs that end in -1, and converts to a DPObject. The nested data
 * is decoded through AbnormalTaskDetailInfo.DECODER and is parcelled as a nested Parcelable, so
 * each form reuses that class's own logic.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.DPObject;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.dianping.model.SingleClassLoader;
import com.google.gson.annotations.SerializedName;

public class AbnormalTaskDetailResp extends PaipaiRes {
  /**
   * createInstance returns a present instance only for 39750; any other value yields an instance
   * marked not present.
   */
  public static final DecodingFactory<AbnormalTaskDetailResp> DECODER = new DecodingFactory() {

    public AbnormalTaskDetailResp[] createArray(int i) {
      return new AbnormalTaskDetailResp[i];
    }

    public AbnormalTaskDetailResp createInstance(int i) {
      return i == 39750 ? new AbnormalTaskDetailResp() : new AbnormalTaskDetailResp(false);
    }
  };
  public static final Parcelable.Creator<AbnormalTaskDetailResp> CREATOR = new Parcelable.Creator<AbnormalTaskDetailResp>() {
    @Override
    public AbnormalTaskDetailResp createFromParcel(Parcel parcel) {
      return parseFromParcel(parcel);
    }

    @Override
    public AbnormalTaskDetailResp[] newArray(int i) {
      return createArray(i);
    }

    // Reads tagged fields until the -1 terminator; unknown tags are ignored.
    public AbnormalTaskDetailResp parseFromParcel(Parcel parcel) {
      AbnormalTaskDetailResp abnormalTaskDetailResp = new AbnormalTaskDetailResp();
      while (true) {
        int readInt = parcel.readInt();
        if (readInt == -1) {
          return abnormalTaskDetailResp;
        }
        if (readInt == 2633) {
          abnormalTaskDetailResp.isPresent = parcel.readInt() == 1;
        } else if (readInt == 10847) {
          abnormalTaskDetailResp.timestamp = parcel.readLong();
        } else if (readInt == 42880) {
          abnormalTaskDetailResp.msg = parcel.readString();
        } else if (readInt == 44483) {
          abnormalTaskDetailResp.code = parcel.readInt();
        } else if (readInt != 61316) {
        } else {
          // Passes a class loader built around AbnormalTaskDetailInfo so that readParcelable can
          // load that type; the nested read consumes data's own tags up to its own -1 terminator.
          abnormalTaskDetailResp.data = (AbnormalTaskDetailInfo) parcel.readParcelable(new SingleClassLoader(AbnormalTaskDetailInfo.class));
        }
      }
    }

    public AbnormalTaskDetailResp[] createArray(int i) {
      return new AbnormalTaskDetailResp[i];
    }
  };
  @SerializedName("data")
  public AbnormalTaskDetailInfo data;

  /**
   * Even the default instance gets a placeholder data marked not present, so toDPObject can read
   * data.isPresent.
   */
  public AbnormalTaskDetailResp() {
    this.isPresent = true;
    this.timestamp = 0;
    this.msg = "";
    this.code = 0;
    this.data = new AbnormalTaskDetailInfo(false, 0);
  }

  public AbnormalTaskDetailResp(boolean isPresent) {
    this.isPresent = isPresent;
    this.timestamp = 0;
    this.msg = "";
    this.code = 0;
    this.data = new AbnormalTaskDetailInfo(false, 0);
  }

  public AbnormalTaskDetailResp(boolean isPresent, int i) {
    // Example: i = 10 gives nextLevel 11 and a placeholder data; i = 11 gives 12 and leaves data
    // null.
    int nextLevel = i + 1;
    this.isPresent = isPresent;
    this.timestamp = 0;
    this.msg = "";
    this.code = 0;
    // Nested model is only created below a fixed nesting level.
    this.data = nextLevel < 12 ? new AbnormalTaskDetailInfo(false, nextLevel) : null;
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
        // reader.f() supplies the long timestamp.
        this.timestamp = reader.f();
      } else if (memberHash == 42880) {
        this.msg = reader.i();
      } else if (memberHash == 44483) {
        this.code = reader.e();
      } else if (memberHash != 61316) {
        reader.k();
      } else {
        this.data = reader.a(AbnormalTaskDetailInfo.DECODER);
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
    parcel.writeParcelable(this.data, i);
    parcel.writeInt(-1);
  }

  /**
   * Returns null for a null or zero-length array; otherwise the result keeps the same length and
   * positions, and null entries stay null.
   */
  public static DPObject[] toDPObjects(AbnormalTaskDetailResp[] abnormalTaskDetailRespArr) {
    if (abnormalTaskDetailRespArr == null || abnormalTaskDetailRespArr.length <= 0) {
      return null;
    }
    DPObject[] objects = new DPObject[abnormalTaskDetailRespArr.length];
    int length = abnormalTaskDetailRespArr.length;
    for (int i = 0; i < length; i++) {
      if (abnormalTaskDetailRespArr[i] != null) {
        objects[i] = abnormalTaskDetailRespArr[i].toDPObject();
      } else {
        objects[i] = null;
      }
    }
    return objects;
  }

  @Override
  public DPObject toDPObject() {
    return new DPObject("AbnormalTaskDetailResp").d().b("isPresent", this.isPresent).d("timestamp", this.timestamp).b("msg", this.msg).b("code", this.code).b("data", this.data.isPresent ? this.data.toDPObject() : null).a();
  }
}
