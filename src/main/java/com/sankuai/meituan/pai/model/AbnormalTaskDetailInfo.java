/*
 * Model for an abnormal task detail (photo, detail, reportType, reportValue and reason, plus the
 * inherited isPresent flag) that moves between three forms. decode fills it from an Unarchiver
 * member-hash stream. writeToParcel and the CREATOR round-trip it through a Parcel as tag/value
 * pairs that end in -1. toDPObject copies it into a DPObject. The tag numbers used for Parcel
 * writing, Parcel reading and decoding are the same for each field, so they must be changed
 * together.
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

public class AbnormalTaskDetailInfo extends BasicModel {
  /**
   * createInstance returns a present instance only for 32872; any other value yields an instance
   * marked not present.
   */
  public static final DecodingFactory<AbnormalTaskDetailInfo> DECODER = new DecodingFactory() {

    public AbnormalTaskDetailInfo[] createArray(int i) {
      return new AbnormalTaskDetailInfo[i];
    }

    public AbnormalTaskDetailInfo createInstance(int i) {
      return i == 32872 ? new AbnormalTaskDetailInfo() : new AbnormalTaskDetailInfo(false);
    }
  };
  public static final Parcelable.Creator<AbnormalTaskDetailInfo> CREATOR = new Parcelable.Creator<AbnormalTaskDetailInfo>() {
    @Override
    public AbnormalTaskDetailInfo createFromParcel(Parcel parcel) {
      return parseFromParcel(parcel);
    }

    @Override
    public AbnormalTaskDetailInfo[] newArray(int i) {
      return createArray(i);
    }

    // Reads tagged fields until the -1 terminator; unknown tags are ignored.
    public AbnormalTaskDetailInfo parseFromParcel(Parcel parcel) {
      // Starts from the no-argument constructor, so a field whose tag is absent keeps its default:
      // an empty string, 0, or isPresent true.
      AbnormalTaskDetailInfo abnormalTaskDetailInfo = new AbnormalTaskDetailInfo();
      while (true) {
        int readInt = parcel.readInt();
        if (readInt == -1) {
          return abnormalTaskDetailInfo;
        }
        if (readInt == 2633) {
          // isPresent is stored as an int, and only exactly 1 reads back as true.
          abnormalTaskDetailInfo.isPresent = parcel.readInt() == 1;
        } else if (readInt != 14441) {
          switch (readInt) {
            case 23041:
              abnormalTaskDetailInfo.reason = parcel.readString();
              break;
            default:
              switch (readInt) {
                case 40027:
                  abnormalTaskDetailInfo.reportValue = parcel.readString();
                  break;
                case 43067:
                  abnormalTaskDetailInfo.detail = parcel.readString();
                  break;
                case 60816:
                  abnormalTaskDetailInfo.reportType = parcel.readInt();
                  break;
              }
          }
        } else {
          abnormalTaskDetailInfo.photo = parcel.readString();
        }
      }
    }

    public AbnormalTaskDetailInfo[] createArray(int i) {
      return new AbnormalTaskDetailInfo[i];
    }
  };
  @SerializedName("photo")
  public String photo;
  @SerializedName("detail")
  public String detail;
  @SerializedName("reportType")
  public int reportType;
  @SerializedName("reportValue")
  public String reportValue;
  @SerializedName("reason")
  public String reason;

  /**
   * A default instance is marked present, with empty strings and reportType 0.
   */
  public AbnormalTaskDetailInfo() {
    this.isPresent = true;
    this.photo = "";
    this.detail = "";
    this.reportType = 0;
    this.reportValue = "";
    this.reason = "";
  }

  /**
   * Same defaults, but the caller chooses the present flag.
   */
  public AbnormalTaskDetailInfo(boolean isPresent) {
    this.isPresent = isPresent;
    this.photo = "";
    this.detail = "";
    this.reportType = 0;
    this.reportValue = "";
    this.reason = "";
  }

  /**
   * The int argument is not read; the result matches the single-argument constructor.
   */
  public AbnormalTaskDetailInfo(boolean isPresent, int i) {
    this.isPresent = isPresent;
    this.photo = "";
    this.detail = "";
    this.reportType = 0;
    this.reportValue = "";
    this.reason = "";
  }

  @Override
  public void decode(Unarchiver reader) throws ArchiveException {
    while (true) {
      int memberHash = reader.l();
      if (memberHash <= 0) {
        return;
      }
      if (memberHash == 2633) {
        // The reader call follows the field type: d for booleans, i for strings, e for the int
        // reportType.
        this.isPresent = reader.d();
      } else if (memberHash != 14441) {
        switch (memberHash) {
          case 23041:
            this.reason = reader.i();
            break;
          default:
            switch (memberHash) {
              case 40027:
                this.reportValue = reader.i();
                break;
              case 43067:
                this.detail = reader.i();
                break;
              case 60816:
                this.reportType = reader.e();
                break;
              default:
                reader.k();
                break;
            }
        }
      } else {
        this.photo = reader.i();
      }
    }
  }

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    parcel.writeInt(2633);
    parcel.writeInt(this.isPresent ? 1 : 0);
    parcel.writeInt(14441);
    parcel.writeString(this.photo);
    parcel.writeInt(43067);
    parcel.writeString(this.detail);
    parcel.writeInt(60816);
    parcel.writeInt(this.reportType);
    parcel.writeInt(40027);
    parcel.writeString(this.reportValue);
    parcel.writeInt(23041);
    parcel.writeString(this.reason);
    parcel.writeInt(-1);
  }

  /**
   * Returns null for a null or zero-length array; otherwise the result keeps the same length and
   * positions, and null entries stay null.
   */
  public static DPObject[] toDPObjects(AbnormalTaskDetailInfo[] abnormalTaskDetailInfoArr) {
    if (abnormalTaskDetailInfoArr == null || abnormalTaskDetailInfoArr.length <= 0) {
      return null;
    }
    DPObject[] objects = new DPObject[abnormalTaskDetailInfoArr.length];
    int length = abnormalTaskDetailInfoArr.length;
    for (int i = 0; i < length; i++) {
      if (abnormalTaskDetailInfoArr[i] != null) {
        objects[i] = abnormalTaskDetailInfoArr[i].toDPObject();
      } else {
        objects[i] = null;
      }
    }
    return objects;
  }

  /**
   * Builds a DPObject named AbnormalTaskDetailInfo that holds every field, isPresent included,
   * under its field name as the key.
   */
  public DPObject toDPObject() {
    return new DPObject("AbnormalTaskDetailInfo").d().b("isPresent", this.isPresent).b("photo", this.photo).b("detail", this.detail).b("reportType", this.reportType).b("reportValue", this.reportValue).b("reason", this.reason).a();
  }
}
