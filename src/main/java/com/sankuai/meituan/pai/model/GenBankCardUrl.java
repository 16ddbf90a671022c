/*
 * Model that pairs a long requestId with a url string, plus the inherited isPresent flag. It
 * converts between an Unarchiver member-hash stream, a tagged Parcel form that ends in -1, and a
 * DPObject. The same three numbers, 2633, 48470 and 50542, identify isPresent, requestId and url
 * when writing, parsing and decoding.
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

public class GenBankCardUrl extends BasicModel {
  /**
   * createInstance returns a present instance only for 25862; any other value yields an instance
   * marked not present.
   */
  public static final DecodingFactory<GenBankCardUrl> DECODER = new DecodingFactory() {

    public GenBankCardUrl[] createArray(int i) {
      return new GenBankCardUrl[i];
    }

    public GenBankCardUrl createInstance(int i) {
      return i == 25862 ? new GenBankCardUrl() : new GenBankCardUrl(false);
    }
  };
  public static final Parcelable.Creator<GenBankCardUrl> CREATOR = new Parcelable.Creator<GenBankCardUrl>() {
    @Override
    public GenBankCardUrl createFromParcel(Parcel parcel) {
      return parseFromParcel(parcel);
    }

    @Override
    public GenBankCardUrl[] newArray(int i) {
      return createArray(i);
    }

    // Reads tagged fields until the -1 terminator; unknown tags are ignored.
    public GenBankCardUrl parseFromParcel(Parcel parcel) {
      // A parcel that holds only -1 yields a default present instance with requestId 0 and an
      // empty url.
      GenBankCardUrl genBankCardUrl = new GenBankCardUrl();
      while (true) {
        int readInt = parcel.readInt();
        if (readInt == -1) {
          return genBankCardUrl;
        }
        if (readInt == 2633) {
          genBankCardUrl.isPresent = parcel.readInt() == 1;
        } else if (readInt == 48470) {
          genBankCardUrl.requestId = parcel.readLong();
        } else if (readInt != 50542) {
        } else {
          genBankCardUrl.url = parcel.readString();
        }
      }
    }

    public GenBankCardUrl[] createArray(int i) {
      return new GenBankCardUrl[i];
    }
  };
  @SerializedName("requestId")
  public long requestId;
  @SerializedName("url")
  public String url;

  public GenBankCardUrl() {
    this.isPresent = true;
    this.requestId = 0;
    this.url = "";
  }

  public GenBankCardUrl(boolean isPresent) {
    this.isPresent = isPresent;
    this.requestId = 0;
    this.url = "";
  }

  /**
   * The int argument is not read; the result matches the single-argument constructor.
   */
  public GenBankCardUrl(boolean isPresent, int i) {
    this.isPresent = isPresent;
    this.requestId = 0;
    this.url = "";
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
      } else if (memberHash == 48470) {
        this.requestId = reader.f();
      } else if (memberHash != 50542) {
        reader.k();
      } else {
        this.url = reader.i();
      }
    }
  }

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    parcel.writeInt(2633);
    parcel.writeInt(this.isPresent ? 1 : 0);
    parcel.writeInt(48470);
    parcel.writeLong(this.requestId);
    parcel.writeInt(50542);
    parcel.writeString(this.url);
    parcel.writeInt(-1);
  }

  /**
   * Returns null for a null or zero-length array; otherwise the result keeps the same length and
   * positions, and null entries stay null.
   */
  public static DPObject[] toDPObjects(GenBankCardUrl[] genBankCardUrlArr) {
    if (genBankCardUrlArr == null || genBankCardUrlArr.length <= 0) {
      return null;
    }
    DPObject[] objects = new DPObject[genBankCardUrlArr.length];
    int length = genBankCardUrlArr.length;
    for (int i = 0; i < length; i++) {
      if (genBankCardUrlArr[i] != null) {
        objects[i] = genBankCardUrlArr[i].toDPObject();
      } else {
        objects[i] = null;
      }
    }
    return objects;
  }

  /**
   * requestId goes through the d call used for long values elsewhere, and isPresent and url go
   * through b.
   */
  public DPObject toDPObject() {
    return new DPObject("GenBankCardUrl").d().b("isPresent", this.isPresent).d("requestId", this.requestId).b("url", this.url).a();
  }
}
