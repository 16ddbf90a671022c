/*
 * Carries an array of BookingTask alongside the inherited isPresent, timestamp, msg and code. It
 * moves between the archive stream (decode), a DPObject (toDPObject) and an Android Parcel
 * (writeToParcel with CREATOR). Every form keys the array by tag 61316 and nests each task through
 * BookingTask's own DECODER, CREATOR or toDPObjectArray. Each constructor starts data as an empty
 * array, not null.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class BookingTaskRes extends PaipaiRes {

  public static final DecodingFactory<BookingTaskRes> DECODER = new DecodingFactory<BookingTaskRes>() {
      @Override
      public BookingTaskRes[] createArray(int count) {
          return new BookingTaskRes[count];
      }

      @Override
      public BookingTaskRes createInstance(int what) {
          // Only 42033 gives a present instance; any other what gives isPresent false.
          return (what == 42033) ? new BookingTaskRes()
              : new BookingTaskRes(false);
      }
  };

  @SerializedName("data")
  public BookingTask[] data;

  public BookingTaskRes(boolean isPresent) {
      this.isPresent = isPresent;
      this.timestamp = 0L;
      this.msg = "";
      this.code = 0;
      // Empty array default, so a fresh object reports data.length 0.
      this.data = new BookingTask[0];
  }

  @SuppressWarnings("unused")
  public BookingTaskRes(boolean isPresent, int what) {
      int next = what + 1;
      this.isPresent = isPresent;
      this.timestamp = 0L;
      this.msg = "";
      this.code = 0;
      this.data = new BookingTask[0];
  }

  public BookingTaskRes() {
      this.isPresent = true;
      this.timestamp = 0L;
      this.msg = "";
      this.code = 0;
      this.data = new BookingTask[0];
  }

  public static final Parcelable.Creator<BookingTaskRes> CREATOR = new Parcelable.Creator<BookingTaskRes>() {
      @Override
      public BookingTaskRes[] newArray(int size) {
          return new BookingTaskRes[size];
      }

      @Override
      public BookingTaskRes createFromParcel(Parcel source) {
          // Built from the no-argument constructor, so fields whose tags never appear stay true,
          // 0, empty or an empty array.
          BookingTaskRes bookingTaskRes = new BookingTaskRes();
          for (;;) {
              int i = source.readInt();
              if (i == -1) break;
              switch (i) {
                  case 2633:
                      bookingTaskRes.isPresent = (source.readInt() == 1);
                      break;
                  case 10847:
                      bookingTaskRes.timestamp = source.readLong();
                      break;
                  case 44483:
                      bookingTaskRes.code = source.readInt();
                      break;
                  case 42880:
                      bookingTaskRes.msg = source.readString();
                      break;
                  case 61316:
                      // createTypedArray builds each element with BookingTask.CREATOR, which reads
                      // that task's own tag pairs up to its -1. A null array written as length -1
                      // yields null here.
                      bookingTaskRes.data = source.createTypedArray(BookingTask.CREATOR);
                      break;
              }
          }
          
          return bookingTaskRes;
      }
  };

  /**
   * Returns null for null or zero-length input; otherwise one entry per slot, with null slots left
   * null.
   */
  public static DPObject[] toDPObjectArray(BookingTaskRes[] bookingTaskResArr) {
      DPObject[] dpObjArr = null;
      if (bookingTaskResArr != null && bookingTaskResArr.length > 0) {
        dpObjArr = new DPObject[bookingTaskResArr.length];
          for (int i = 0;i<bookingTaskResArr.length; i++) {
              if (bookingTaskResArr[i] != null) {
                  dpObjArr[i] = bookingTaskResArr[i].toDPObject();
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
      // Loops while decoder.l() returns a positive value; cases match the parcel's tags.
      while ((what = decoder.l()) > 0) {
          switch (what) {
          case 2633:
              this.isPresent = decoder.d();
              break;
          case 10847:
              this.timestamp = decoder.f();
              break;
          case 44483:
              this.code = decoder.e();
              break;
          case 42880:
              this.msg = decoder.i();
              break;
          case 61316:
              // decoder.c with BookingTask.DECODER yields the array that replaces the empty
              // default.
              this.data = decoder.c(BookingTask.DECODER);
              break;
          default:
              decoder.k();
              break;
          }
      }
  }

  @Override
  public DPObject toDPObject() {
      // data goes through BookingTask.toDPObjectArray, so an empty data array is stored as null
      // rather than as an empty array.
      return new DPObject("BookingTaskRes")
          .c()
          .b("isPresent", this.isPresent)
          .d("timestamp", this.timestamp)
          .b("msg", this.msg)
          .b("code", this.code)
          .b("data", BookingTask.toDPObjectArray(this.data))
          .a();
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
      // Each non-null task writes its own tag list ending in -1 inside this object's stream,
      // before this object's final -1.
      dest.writeTypedArray(this.data, flag);
      dest.writeInt(-1);
  }
}
