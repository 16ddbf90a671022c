/*
 * Represents a reply whose data is a single boolean, alongside the inherited isPresent, timestamp,
 * msg and code. It converts between the archive stream (decode), a DPObject (toDPObject) and an
 * Android Parcel (writeToParcel with CREATOR). Tag 61316, which holds an array in BookingTaskRes
 * and BookingResultListRes, holds this boolean here and is read and written the same way as
 * isPresent. Every constructor sets data to false.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class CancelBookingRes extends PaipaiRes {

  public static final DecodingFactory<CancelBookingRes> DECODER = new DecodingFactory<CancelBookingRes>() {
      @Override
      public CancelBookingRes[] createArray(int count) {
          return new CancelBookingRes[count];
      }

      @Override
      public CancelBookingRes createInstance(int what) {
          // Only 63100 yields a present instance; any other what yields isPresent false.
          return (what == 63100) ? new CancelBookingRes()
              : new CancelBookingRes(false);
      }
  };

  @SerializedName("data")
  public boolean data;

  public CancelBookingRes(boolean isPresent) {
      this.isPresent = isPresent;
      this.timestamp = 0L;
      this.msg = "";
      this.code = 0;
      this.data = false;
  }

  @SuppressWarnings("unused")
  public CancelBookingRes(boolean isPresent, int what) {
      int next = what + 1;
      this.isPresent = isPresent;
      this.timestamp = 0L;
      this.msg = "";
      this.code = 0;
      this.data = false;
  }

  public CancelBookingRes() {
      this.isPresent = true;
      this.timestamp = 0L;
      this.msg = "";
      this.code = 0;
      this.data = false;
  }

  public static final Parcelable.Creator<CancelBookingRes> CREATOR = new Parcelable.Creator<CancelBookingRes>() {
      @Override
      public CancelBookingRes[] newArray(int size) {
          return new CancelBookingRes[size];
      }

      @Override
      public CancelBookingRes createFromParcel(Parcel source) {
          // Starting from the no-argument constructor leaves data false and isPresent true unless
          // their tags appear.
          CancelBookingRes cancelBookingRes = new CancelBookingRes();
          for (;;) {
              int i = source.readInt();
              if (i == -1) break;
              switch (i) {
                  case 2633:
                      cancelBookingRes.isPresent = (source.readInt() == 1);
                      break;
                  case 10847:
                      cancelBookingRes.timestamp = source.readLong();
                      break;
                  case 42880:
                      cancelBookingRes.msg = source.readString();
                      break;
                  case 61316:
                      // Uses the isPresent encoding: 1 reads as true, and any other int as false.
                      cancelBookingRes.data = source.readInt() == 1;
                      break;
                  case 44483:
                      cancelBookingRes.code = source.readInt();
                      break;
              }
          }
          
          return cancelBookingRes;
      }
  };

  /**
   * Gives null for null or empty input, otherwise one entry per slot with null slots kept null.
   */
  public static DPObject[] toDPObjectArray(CancelBookingRes[] cancelBookingResArr) {
      DPObject[] dpObjArr = null;
      if (cancelBookingResArr != null && cancelBookingResArr.length > 0) {
        dpObjArr = new DPObject[cancelBookingResArr.length];
          for (int i = 0;i<cancelBookingResArr.length; i++) {
              if (cancelBookingResArr[i] != null) {
                  dpObjArr[i] = cancelBookingResArr[i].toDPObject();
              } else {
                  dpObjArr[i] = null;
              }
          }
      }
      return dpObjArr;
  }

  @Override
  public void decode(Unarchiver decoder) throws ArchiveException {
      int what;
      // Positive values from decoder.l() choose fields by the parcel's tags; zero or less ends the
      // loop.
      while ((what = decoder.l()) > 0) {
          switch (what) {
          case 2633:
              this.isPresent = decoder.d();
              break;
          case 10847:
              this.timestamp = decoder.f();
              break;
          case 42880:
              this.msg = decoder.i();
              break;
          case 61316:
              // Read through decoder.d(), the same call used for isPresent.
              this.data = decoder.d();
              break;
          case 44483:
              this.code = decoder.e();
              break;
          default:
              // Unmatched values go to decoder.k().
              decoder.k();
              break;
          }
      }
  }

  @Override
  public DPObject toDPObject() {
    // data goes in as a plain boolean through b; only timestamp uses d.
    return new DPObject("CancelBookingRes").c().b("isPresent", this.isPresent)
      .d("timestamp", this.timestamp).b("msg", this.msg).b("code", this.code)
      .b("data", this.data).a();
  }

  @Override
  public void writeToParcel(Parcel dest, int flag) {
      dest.writeInt(2633); // isPresent
      boolean bIsPresent = this.isPresent;
      dest.writeInt(bIsPresent ? 1 : 0);
      dest.writeInt(10847); // timestamp
      dest.writeLong(this.timestamp);
      dest.writeInt(42880); // msg
      dest.writeString(this.msg);
      dest.writeInt(44483); // code
      dest.writeInt(this.code);
      dest.writeInt(61316); // data
      // true is written as 1 and false as 0, matching the == 1 test in createFromParcel.
      dest.writeInt(this.data ? 1 : 0);
      // End marker that stops the reading loop in createFromParcel.
      dest.writeInt(-1);
  }
}
