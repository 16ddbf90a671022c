/*
 * Wraps a TaskSubmittedDetail as data, next to the inherited isPresent, timestamp, msg and code
 * fields, and converts it between three forms: an Unarchiver stream read by decode, a DPObject
 * built by toDPObject, and an Android Parcel written by writeToParcel and read back by CREATOR.
 * Each field has one integer key that decode, CREATOR and writeToParcel all share, so a key
 * changed in one of them must be changed in all three. DECODER supplies the instances that decode
 * then fills.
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

public class TaskSubmittedResp extends PaipaiRes {
  /**
   * When decoding, a hash equal to the checked value gives an instance marked present. Any other
   * hash gives one built with isPresent false, with the same empty defaults otherwise.
   */
  public static final DecodingFactory<TaskSubmittedResp> DECODER = new DecodingFactory<TaskSubmittedResp>() {
    @Override
    public TaskSubmittedResp[] createArray(int size) {
      return new TaskSubmittedResp[size];
    }

    @Override
    public TaskSubmittedResp createInstance(int hash) {
      if (hash == 16631)
        return new TaskSubmittedResp();
      return new TaskSubmittedResp(false);
    }
  };
  public static final Parcelable.Creator<TaskSubmittedResp> CREATOR = new Parcelable.Creator<TaskSubmittedResp>() {
    @Override
    public TaskSubmittedResp createFromParcel(Parcel parcel) {
      TaskSubmittedResp resp = new TaskSubmittedResp();
      // Reads key and value pairs until the -1 key that writeToParcel appends last. Because it
      // loops over keys, fields may arrive in any order, and any field not seen keeps the default
      // from the no-argument constructor.
      while (true) {
        int i = parcel.readInt();
        if (i == -1)
          return resp;
        switch (i) {
        default:
          break;
        case 61316:
          // The nested detail is read through a class loader bound to TaskSubmittedDetail, which
          // pairs with writeParcelable in writeToParcel.
          resp.data = ((TaskSubmittedDetail)parcel.readParcelable(new SingleClassLoader(TaskSubmittedDetail.class)));
          break;
        case 42880:
          resp.msg = parcel.readString();
          break;
        case 44483:
          resp.code = parcel.readInt();
          break;
        case 10847:
          resp.timestamp = parcel.readLong();
          break;
        case 2633:
          // Only 1 reads as true; writeToParcel writes either 1 or 0.
          resp.isPresent = parcel.readInt() == 1;
        }
      }
    }

    @Override
    public TaskSubmittedResp[] newArray(int size) {
      return new TaskSubmittedResp[size];
    }
  };

  @SerializedName("data")
  public TaskSubmittedDetail data;

  /**
   * Defaults are empty but not null. data starts as a detail marked not present at depth 0, so
   * toDPObject passes null for it until decoding replaces it.
   */
  public TaskSubmittedResp() {
    this.isPresent = true;
    this.timestamp = 0L;
    this.msg = "";
    this.code = 0;
    this.data = new TaskSubmittedDetail(false, 0);
  }

  public TaskSubmittedResp(boolean isPresent) {
    this.isPresent = isPresent;
    this.timestamp = 0L;
    this.msg = "";
    this.code = 0;
    this.data = new TaskSubmittedDetail(false, 0);
  }

  public TaskSubmittedResp(boolean isPresent, int depth) {
    // For example, depth 10 gives 11 and a nested detail built with 11, while depth 11 gives 12,
    // so data is left null.
    int i = depth + 1;
    this.isPresent = isPresent;
    this.timestamp = 0L;
    this.msg = "";
    this.code = 0;
    // nested defaults stop after a fixed depth
    this.data = i < 12 ? new TaskSubmittedDetail(false, i) : null;
  }

  public static DPObject[] toDPObjectArray(TaskSubmittedResp[] resps) {
    // Null or empty input returns null rather than an empty array, and a null element stays null
    // at the same index.
    if ((resps == null) || (resps.length <= 0))
      return null;
    DPObject[] objects = new DPObject[resps.length];
    int j = resps.length;
    int i = 0;
    while (true) {
      if (i >= j)
        return objects;
      if (resps[i] != null)
        objects[i] = resps[i].toDPObject();
      else
        objects[i] = null;
      ++i;
    }
  }

  @Override
  public void decode(Unarchiver unarchiver)
    throws ArchiveException {
    // A key of zero or less ends the loop. Keys not listed go to the default branch, and the loop
    // then goes on with the next key.
    while (true) {
      int i = unarchiver.l();
      if (i <= 0)
        return;
      switch (i) {
      default:
        unarchiver.k();
        break;
      case 61316:
        this.data = unarchiver.a(TaskSubmittedDetail.DECODER);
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
    // data is included only when it is marked present; otherwise null is passed under "data".
    return new DPObject("TaskSubmittedResp").c().b("isPresent", this.isPresent).d("timestamp", this.timestamp).b("msg", this.msg).b("code", this.code).b("data", this.data.isPresent ? this.data.toDPObject() : null).a();
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // Each value is written after its key, and the list ends with -1. The keys must match those in
    // CREATOR, though the order does not matter to that reader.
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
