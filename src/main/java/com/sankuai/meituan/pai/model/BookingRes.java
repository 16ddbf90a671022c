/*
 * Represents a booking reply that carries bookingId and bookingTimeRemain alongside the inherited
 * isPresent, timestamp, msg and code. It converts between three forms: an Unarchiver stream read
 * by decode, a DPObject built by toDPObject, and an Android Parcel written by writeToParcel and
 * read back by CREATOR. The parcel and the archive key each field by the same integer tag, so
 * readers match values by tag and not by position. All three constructors zero every field, so a
 * field missing from a stream keeps that default.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class BookingRes extends PaipaiRes {

  public static final DecodingFactory<BookingRes> DECODER = new DecodingFactory<BookingRes>() {
      @Override
      public BookingRes[] createArray(int count) {
          return new BookingRes[count];
      }

      @Override
      public BookingRes createInstance(int what) {
          // Only a what of 44356 yields a present instance; every other value yields one built
          // with isPresent false.
          return (what == 44356) ? new BookingRes() : new BookingRes(false);
      }
  };
  
  @SerializedName("bookingId")
  public int bookingId;

  @SerializedName("bookingTimeRemain")
  public int bookingTimeRemain;

  public BookingRes(boolean isPresent) {
      this.isPresent = isPresent;
      this.timestamp = 0L;
      this.msg = "";
      this.code = 0;
      this.bookingId = 0;
      this.bookingTimeRemain = 0;
  }

  @SuppressWarnings("unused")
  public BookingRes(boolean isPresent, int what) {
      int next = what + 1;
      this.isPresent = isPresent;
      this.timestamp = 0L;
      this.msg = "";
      this.code = 0;
      this.bookingId = 0;
      this.bookingTimeRemain = 0;
  }

  public BookingRes() {
      this.isPresent = true;
      this.timestamp = 0L;
      this.msg = "";
      this.code = 0;
      this.bookingId = 0;
      this.bookingTimeRemain = 0;
  }

  public static final Parcelable.Creator<BookingRes> CREATOR = new Parcelable.Creator<BookingRes>() {
      @Override
      public BookingRes[] newArray(int size) {
          return new BookingRes[size];
      }

      @Override
      public BookingRes createFromParcel(Parcel source) {
          // Because this starts from the no-argument constructor, a parcel without tag 2633 still
          // yields isPresent true, and other missing fields stay 0 or empty.
          BookingRes bookingRes = new BookingRes();
          // Reads tag-value pairs until the -1 that writeToParcel appends. Each value is chosen by
          // its tag, so the write order (bookingId after code) need not match the case order here.
          for (;;) {
              int i = source.readInt();
              if (i == -1) break;
              switch (i) {
                  case 2633:
                      // Booleans travel as ints and only 1 reads as true, so 0 or any other value
                      // such as 2 gives false.
                      bookingRes.isPresent = (source.readInt() == 1);
                      break;
                  case 9838:
                      bookingRes.bookingId = source.readInt();
                      break;
                  case 10847:
                      bookingRes.timestamp = source.readLong();
                      break;
                  case 17936:
                      bookingRes.bookingTimeRemain = source.readInt();
                      break;
                  case 44483:
                      bookingRes.code = source.readInt();
                      break;
                  case 42880:
                      bookingRes.msg = source.readString();
                      break;
              }
          }
          
          return bookingRes;
      }
  };

  /**
   * Returns null, not an empty array, when the input is null or has length 0. Otherwise it maps
   * slot by slot and keeps null slots null, so [r, null] becomes [r.toDPObject(), null].
   */
  public static DPObject[] toDPObjectArray(BookingRes[] bookingResArr) {
      DPObject[] dpObjArr  = null;
      if (bookingResArr != null && bookingResArr.length > 0) {
          dpObjArr = new DPObject[bookingResArr.length];
          for (int i = 0;i<bookingResArr.length; i++) {
              if (bookingResArr[i] != null) {
                  dpObjArr[i] = bookingResArr[i].toDPObject();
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
      // Runs while decoder.l() returns a positive value and switches on the same tags the parcel
      // uses. Zero or a negative value ends decoding, and unseen fields keep their defaults.
      while ((what = decoder.l()) > 0) {
          switch (what) {
          case 2633:
              this.isPresent = decoder.d();
              break;
          case 9838:
              this.bookingId = decoder.e();
              break;
          case 10847:
              this.timestamp = decoder.f();
              break;
          case 17936:
              this.bookingTimeRemain = decoder.e();
              break;
          case 44483:
              this.code = decoder.e();
              break;
          case 42880:
              this.msg = decoder.i();
              break;
          default:
              // A value with no case is handed to decoder.k() before the loop asks for the next
              // one.
              decoder.k();
              break;
          }
      }
  }

  @Override
  public DPObject toDPObject() {
      // Stores each field under its Java name; timestamp, the only long, goes through d, while the
      // boolean, string and ints use b.
      return new DPObject("BookingRes")
          .c()
          .b("isPresent", this.isPresent)
          .d("timestamp", this.timestamp)
          .b("msg", this.msg)
          .b("code", this.code)
          .b("bookingId", this.bookingId)
          .b("bookingTimeRemain", this.bookingTimeRemain)
          .a();
  }

  @Override
  public void writeToParcel(Parcel dest, int flag) {
      // Writes each field as its tag followed by its value. The tags must equal the cases in
      // createFromParcel, and no field may use -1, which marks the end.
      dest.writeInt(2633); // isPresent
      boolean bIsPresent = this.isPresent;
      dest.writeInt(bIsPresent ? 1 : 0);
      dest.writeInt(10847); // timestamp
      dest.writeLong(this.timestamp);
      dest.writeInt(42880); // msg
      dest.writeString(this.msg);
      dest.writeInt(44483); // code
      dest.writeInt(this.code);
      dest.writeInt(9838); // bookingId
      dest.writeInt(this.bookingId);
      dest.writeInt(17936); // bookingTimeRemain
      dest.writeInt(this.bookingTimeRemain);
      // End marker; createFromParcel has no other point at which to stop reading.
      dest.writeInt(-1);
  }
}
