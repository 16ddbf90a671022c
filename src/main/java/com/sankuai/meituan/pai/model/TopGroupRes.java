/*
 * Response wrapper that carries a TopGroup as data, next to the inherited isPresent, timestamp,
 * msg and code fields. decode, CREATOR and writeToParcel use one integer key per field. The nested
 * TopGroup is handled by TopGroup's own DECODER, its Parcel reading through a bound class loader,
 * and its toDPObject, so this class handles only the outer fields.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.dianping.model.SingleClassLoader;
import com.google.gson.annotations.SerializedName;

public class TopGroupRes extends PaipaiRes {
  /**
   * A hash equal to the checked value gives a present response. Any other hash gives one with
   * isPresent false.
   */
  public static final DecodingFactory<TopGroupRes> DECODER = new DecodingFactory<TopGroupRes>() {
    @Override
    public TopGroupRes[] createArray(int size) {
      return new TopGroupRes[size];
    }

    @Override
    public TopGroupRes createInstance(int hash) {
      if (hash == 11053)
        return new TopGroupRes();
      return new TopGroupRes(false);
    }
  };
  public static final Parcelable.Creator<TopGroupRes> CREATOR = new Parcelable.Creator<TopGroupRes>() {
    @Override
    public TopGroupRes createFromParcel(Parcel parcel) {
      TopGroupRes res = new TopGroupRes();
      // Loops over keys until -1. Fields not found keep the defaults set by the no-argument
      // constructor.
      while (true) {
        int i = parcel.readInt();
        if (i == -1)
          return res;
        switch (i) {
        default:
          break;
        case 61316:
          // The loader is bound to TopGroup, matching writeParcelable below. TopGroup's CREATOR
          // reads its own keys up to its own -1, and then this outer loop goes on.
          res.data = ((TopGroup)parcel.readParcelable(new SingleClassLoader(TopGroup.class)));
          break;
        case 42880:
          res.msg = parcel.readString();
          break;
        case 44483:
          res.code = parcel.readInt();
          break;
        case 10847:
          res.timestamp = parcel.readLong();
          break;
        case 2633:
          res.isPresent = parcel.readInt() == 1;
        }
      }
    }

    @Override
    public TopGroupRes[] newArray(int size) {
      return new TopGroupRes[size];
    }
  };

  @SerializedName("data")
  public TopGroup data;

  /**
   * data starts as TopGroup(false, 0), a group marked not present, so toDPObject passes null for
   * it until real data is decoded.
   */
  public TopGroupRes() {
    this.isPresent = true;
    this.timestamp = 0L;
    this.msg = "";
    this.code = 0;
    this.data = new TopGroup(false, 0);
  }

  public TopGroupRes(boolean isPresent) {
    this.isPresent = isPresent;
    this.timestamp = 0L;
    this.msg = "";
    this.code = 0;
    this.data = new TopGroup(false, 0);
  }

  public TopGroupRes(boolean isPresent, int depth) {
    // For example, depth 0 gives 1, so data becomes TopGroup(false, 1), while depth 11 gives 12
    // and data stays null.
    int i = depth + 1;
    this.isPresent = isPresent;
    this.timestamp = 0L;
    this.msg = "";
    this.code = 0;
    // nested defaults stop after a fixed depth
    this.data = i < 12 ? new TopGroup(false, i) : null;
  }

  public static DPObject[] toDPObjectArray(TopGroupRes[] ress) {
    // Null or empty input returns null, and null elements are kept as null at the same index.
    if ((ress == null) || (ress.length <= 0))
      return null;
    DPObject[] objects = new DPObject[ress.length];
    int j = ress.length;
    int i = 0;
    while (true) {
      if (i >= j)
        return objects;
      if (ress[i] != null)
        objects[i] = ress[i].toDPObject();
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
      // Decoding ends at a key of zero or less. Unlisted keys go to the default branch before the
      // next key.
      if (i <= 0)
        return;
      switch (i) {
      default:
        unarchiver.k();
        break;
      case 61316:
        this.data = unarchiver.a(TopGroup.DECODER);
        break;
      case 42880:
        this.msg = unarchiver.i();
        break;
      case 44483:
        this.code = unarchiver.e();
        break;
      case 10847:
        this.timestamp = unarchiver.f();
        break;
      case 2633:
        this.isPresent = unarchiver.d();
      }
    }
  }

  @Override
  public DPObject toDPObject()
  {
    // data is converted only when it is marked present; otherwise null is passed for "data".
    return new DPObject("TopGroupRes").c().b("isPresent", this.isPresent).d("timestamp", this.timestamp).b("msg", this.msg).b("code", this.code).b("data", this.data.isPresent ? this.data.toDPObject() : null).a();
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // Each key precedes its value and -1 closes the list. The keys must stay equal to the ones
    // CREATOR switches on.
    parcel.writeInt(2633);
    parcel.writeInt(this.isPresent ? 1 : 0);
    parcel.writeInt(10847);
    parcel.writeLong(this.timestamp);
    parcel.writeInt(42880);
    parcel.writeString(this.msg);
    parcel.writeInt(44483);
    parcel.writeInt(this.code);
    parcel.writeInt(61316);
    parcel.writeParcelable(this.data, flags);
    parcel.writeInt(-1);
  }
}
