/*
 * Carries an array of BookingData alongside the inherited isPresent, timestamp, msg and code. It
 * converts between the archive stream (decode), a DPObject (toDPObject) and an Android Parcel
 * (writeToParcel with CREATOR). The array sits under tag 61316 in both the parcel and the archive,
 * while the other fields reuse the tags BookingRes gives them. Each nested item is read, written
 * and converted through BookingData's own CREATOR, DECODER and toDPObjectArray.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class BookingResultListRes extends PaipaiRes {

  public static final DecodingFactory<BookingResultListRes> DECODER = new DecodingFactory<BookingResultListRes>() {
      @Override
      public BookingResultListRes[] createArray(int count) {
          return new BookingResultListRes[count];
      }

      @Override
      public BookingResultListRes createInstance(int what) {
          // Only 24585 gives a present instance; any other what gives isPresent false.
          return (what == 24585) ? new BookingResultListRes()
              : new BookingResultListRes(false);
      }
  };

  @SerializedName("data")
  public BookingData[] data;

  public BookingResultListRes(boolean isPresent) {
      this.isPresent = isPresent;
      this.timestamp = 0L;
      this.msg = "";
      this.code = 0;
      // data starts as an empty array rather than null, so data.length is 0 on a fresh object.
      this.data = new BookingData[0];
  }

  @SuppressWarnings("unused")
  public BookingResultListRes(boolean isPresent, int what) {
      int next = what + 1;
      this.isPresent = isPresent;
      this.timestamp = 0L;
      this.msg = "";
      this.code = 0;
      this.data = new BookingData[0];
  }

  public BookingResultListRes() {
      this.isPresent = true;
      this.timestamp = 0L;
      this.msg = "";
      this.code = 0;
      this.data = new BookingData[0];
  }

  public static final Parcelable.Creator<BookingResultListRes> CREATOR = new Parcelable.Creator<BookingResultListRes>() {
      @Override
      public BookingResultListRes[] newArray(int size) {
          return new BookingResultListRes[size];
      }

      @Override
      public BookingResultListRes createFromParcel(Parcel source) {
          // Starting from the no-argument constructor leaves any field whose tag is absent at
          // true, 0, an empty string or an empty data array.
          BookingResultListRes bookingResultListRes = new BookingResultListRes();
          for (;;) {
              int i = source.readInt();
              if (i == -1) break;
              switch (i) {
                  case 2633:
                      bookingResultListRes.isPresent = (source.readInt() == 1);
                      break;
                  case 10847:
                      bookingResultListRes.timestamp = source.readLong();
                      break;
                  case 44483:
                      bookingResultListRes.code = source.readInt();
                      break;
                  case 42880:
                      bookingResultListRes.msg = source.readString();
                      break;
                  case 61316:
                      // createTypedArray reads the length that writeTypedArray stored and builds
                      // each element with BookingData.CREATOR. A null array, written as length -1,
                      // comes back null and replaces the empty default.
                      bookingResultListRes.data = source.createTypedArray(BookingData.CREATOR);
                      break;
              }
          }
          
          return bookingResultListRes;
      }
  };

  /**
   * Null or empty input returns null. A length-3 input with a null middle slot gives three
   * entries, the middle one null.
   */
  public static DPObject[] toDPObjectArray(BookingResultListRes[] bookingResultListResArr) {
      DPObject[] dpObjArr  = null;
      if (bookingResultListResArr != null && bookingResultListResArr.length > 0) {
          dpObjArr = new DPObject[bookingResultListResArr.length];
          for (int i = 0;i<bookingResultListResArr.length; i++) {
              if (bookingResultListResArr[i] != null) {
                  dpObjArr[i] = bookingResultListResArr[i].toDPObject();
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
      // Stops at the first non-positive value from decoder.l(). Tag 61316 is the only case here
      // that BookingRes lacks.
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
              // The array returned by decoder.c with BookingData.DECODER replaces the empty
              // default as a whole.
              this.data = decoder.c(BookingData.DECODER);
              break;
          default:
              // Values without a case go to decoder.k() and the loop continues.
              decoder.k();
              break;
          }
      }
  }

  @Override
  public DPObject toDPObject() {
      // Nests data through BookingData.toDPObjectArray; among the scalar fields, only timestamp
      // uses d.
      return new DPObject("BookingResultListRes")
          .c()
          .b("isPresent", this.isPresent)
          .d("timestamp", this.timestamp)
          .b("msg", this.msg)
          .b("code", this.code)
          .b("data", BookingData.toDPObjectArray(this.data))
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
      // writeTypedArray passes flag on to each element's writeToParcel; reading the array back
      // relies on BookingData.CREATOR at tag 61316 in createFromParcel.
      dest.writeTypedArray(this.data, flag);
      // Marks the end for createFromParcel, after the nested array data.
      dest.writeInt(-1);
  }
}
