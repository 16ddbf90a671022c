/*
 * Holds one booking task: bookingId, a nested RenderTaskBasic, bookingTime, poiId, timeRemain and
 * userId. It converts to and from the archive stream (decode), a DPObject (toDPObject) and an
 * Android Parcel (writeToParcel and CREATOR). Both the parcel and the archive key fields by the
 * same integer tags, so readers accept pairs in any order. The nested RenderTaskBasic goes through
 * its own DECODER, toDPObject and Parcelable support. The depth-taking constructor passes a
 * growing counter down so that default nested objects are not built without bound. BookingTaskRes
 * holds an array of these as its data.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.dianping.model.BasicModel;
import com.dianping.model.SingleClassLoader;
import com.google.gson.annotations.SerializedName;

public class BookingTask extends BasicModel {

  public static final DecodingFactory<BookingTask> DECODER = new DecodingFactory<BookingTask>() {
      @Override
      public BookingTask[] createArray(int count) {
          return new BookingTask[count];
      }

      @Override
      public BookingTask createInstance(int what) {
          // 62160 is the only what that yields a present task; others get isPresent false.
          return (what == 62160) ? new BookingTask() : new BookingTask(false);
      }
  };

  @SerializedName("bookingId")
  public int bookingId;

  @SerializedName("renderTaskBasic")
  public RenderTaskBasic renderTaskBasic;

  @SerializedName("bookingTime")
  public int bookingTime;

  @SerializedName("poiId")
  public int poiId;

  @SerializedName("timeRemain")
  public int timeRemain;

  @SerializedName("userId")
  public int userId;

  public BookingTask(boolean isPresent) {
      this.isPresent = isPresent;
      // Starts renderTaskBasic as a RenderTaskBasic built from false and depth 0 rather than null;
      // toDPObject reads renderTaskBasic.isPresent directly and depends on this.
      this.renderTaskBasic = new RenderTaskBasic(false,0);
      this.bookingTime = 0;
      this.poiId = 0;
      this.timeRemain = 0;
      this.userId = 0;
      this.bookingId = 0;
  }

  /**
   * next = what + 1 becomes the nested object's depth. For example, what 3 gives
   * RenderTaskBasic(false, 4), while what 11 gives next 12, which fails next < 12 and leaves
   * renderTaskBasic null.
   */
  public BookingTask(boolean isPresent, int what) {
        int next = what + 1;
        this.isPresent = isPresent;
        // nested models stop being created past a fixed depth
        this.renderTaskBasic = next < 12 ? new RenderTaskBasic(false, next) : null;
        this.bookingTime = 0;
        this.poiId = 0;
        this.timeRemain = 0;
        this.userId = 0;
        this.bookingId = 0;
  }

  public BookingTask() {
      this.isPresent = true;
      this.renderTaskBasic = new RenderTaskBasic(false,0);
      this.bookingTime = 0;
      this.poiId = 0;
      this.timeRemain = 0;
      this.userId = 0;
      this.bookingId = 0;
  }

  public static final Parcelable.Creator<BookingTask> CREATOR = new Parcelable.Creator<BookingTask>() {
      @Override
      public BookingTask[] newArray(int size) {
          return new BookingTask[size];
      }

      @Override
      public BookingTask createFromParcel(Parcel source) {
          // Starts from the no-argument constructor, so without tags 2633 or 1500 the task stays
          // present and keeps its default nested object.
          BookingTask bookingTask = new BookingTask();
          for (;;) {
              int i = source.readInt();
              if (i == -1) break;
              switch (i) {
                  case 2633:
                      bookingTask.isPresent = (source.readInt() == 1);
                      break;
                  case 9838:
                      bookingTask.bookingId = source.readInt();
                      break;
                  case 1500:
                      // readParcelable reads the class name that writeParcelable stored and
                      // resolves it through the supplied loader; a null written there comes back
                      // as null.
                      bookingTask.renderTaskBasic = (RenderTaskBasic) source.readParcelable(new SingleClassLoader(RenderTaskBasic.class));
                      break;
                  case 57124:
                      bookingTask.timeRemain = source.readInt();
                      break;
                  case 57453:
                      bookingTask.userId = source.readInt();
                      break;
                  case 61154:
                      bookingTask.bookingTime = source.readInt();
                      break;
                  case 22363:
                      bookingTask.poiId = source.readInt();
                      break;
              }
          }
          
          return bookingTask;
      }
  };

  /**
   * Null or empty input gives null rather than an empty array; null slots stay null, so [t, null]
   * maps to [t.toDPObject(), null].
   */
  public static DPObject[] toDPObjectArray(BookingTask[] bookingTaskArr) {
      DPObject[] dPObjectArr = null;
      if (bookingTaskArr != null && bookingTaskArr.length > 0) {
        dPObjectArr = new DPObject[bookingTaskArr.length];
          for (int i = 0;i<bookingTaskArr.length; i++) {
              if (bookingTaskArr[i] != null) {
                  dPObjectArr[i] = bookingTaskArr[i].toDPObject();
              } else {
                  dPObjectArr[i] = null;
              }
          }
      }
      return dPObjectArr;
  }

  @Override
  public void decode(Unarchiver decoder) throws ArchiveException {
      int what;
      // Each positive value from decoder.l() selects one field by the same tag the parcel uses;
      // zero or less ends decoding.
      while ((what = decoder.l()) > 0) {
          switch (what) {
          case 2633:
              this.isPresent = decoder.d();
              break;
          case 9838:
              this.bookingId = decoder.e();
              break;
          case 1500:
              // The object returned by decoder.a with RenderTaskBasic.DECODER replaces the default
              // nested one.
              this.renderTaskBasic = decoder.a(RenderTaskBasic.DECODER);
              break;
          case 57124:
              this.timeRemain = decoder.e();
              break;
          case 57453:
              this.userId = decoder.e();
              break;
          case 61154:
              this.bookingTime = decoder.e();
              break;
          case 22363:
              this.poiId = decoder.e();
              break;
          default:
              // Values with no case go to decoder.k() before the next is read.
              decoder.k();
              break;
          }
      }
  }

  public DPObject toDPObject() {
    // Nests renderTaskBasic as its own DPObject only when its isPresent flag is set, and stores
    // null otherwise. Unlike the response classes, every field here goes through b, since none is
    // a long.
    return new DPObject("BookingTask").c().b("isPresent", this.isPresent)
      .b("renderTaskBasic", this.renderTaskBasic.isPresent ? this.renderTaskBasic.toDPObject() : null)
      .b("bookingTime", this.bookingTime).b("poiId", this.poiId).b("timeRemain", this.timeRemain)
      .b("userId", this.userId).b("bookingId", this.bookingId).a();
  }

  @Override
  public void writeToParcel(Parcel dest, int flag) {
      // Each field is a tag followed by its value; tags must match createFromParcel's cases, while
      // their order may differ.
      dest.writeInt(2633); // isPresent
      boolean bIsPresent = this.isPresent;
      dest.writeInt(bIsPresent ? 1 : 0);
      dest.writeInt(1500); // renderTaskBasic
      // writeParcelable records the class name before the nested fields, which readParcelable at
      // tag 1500 needs to rebuild the object.
      dest.writeParcelable(this.renderTaskBasic, flag);
      dest.writeInt(61154); // bookingTime
      dest.writeInt(this.bookingTime);
      dest.writeInt(22363); // poiId
      dest.writeInt(this.poiId);
      dest.writeInt(57124); // timeRemain
      dest.writeInt(this.timeRemain);
      dest.writeInt(57453); // userId
      dest.writeInt(this.userId);
      dest.writeInt(9838); // bookingId
      dest.writeInt(this.bookingId);
      // End marker; when this task is an element of a typed array, it also tells the outer reader
      // where this element stops.
      dest.writeInt(-1);
  }
}
