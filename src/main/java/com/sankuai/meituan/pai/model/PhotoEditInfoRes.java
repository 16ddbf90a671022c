/*
 * Wraps one PhotoEditInfo as its data field alongside timestamp, msg and code. It uses the same
 * key/value parcel format with a -1 end key, the same Unarchiver loop and a DPObject builder. The
 * nested data travels as its own Parcelable and through PhotoEditInfo.DECODER, so it carries its
 * own keys inside this record.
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

/**
 * 图片编辑信息返回对象
 */
public class PhotoEditInfoRes extends PaipaiRes {
    public static final DecodingFactory<PhotoEditInfoRes> DECODER = new DecodingFactory<PhotoEditInfoRes>() {
        @Override
        public PhotoEditInfoRes[] createArray(int size) {
            return new PhotoEditInfoRes[size];
        }

        @Override
        public PhotoEditInfoRes createInstance(int type) {
            // Type 17621 gives a present response; any other value gives one with isPresent false.
            return type == 17621 ? new PhotoEditInfoRes() : new PhotoEditInfoRes(false);
        }
    };
    public static final Parcelable.Creator<PhotoEditInfoRes> CREATOR = new Parcelable.Creator<PhotoEditInfoRes>() {
        @Override
        public PhotoEditInfoRes[] newArray(int size) {
            return new PhotoEditInfoRes[size];
        }

        @Override
        public PhotoEditInfoRes createFromParcel(Parcel source) {
            // Fields keep their defaults unless their key appears before -1; timestamp is read as
            // a long to match writeLong.
            PhotoEditInfoRes object = new PhotoEditInfoRes();
            while (true) {
                int i = source.readInt();
                if (i == -1) {
                    return object;
                }
                switch (i) {
                    case 2633:
                        object.isPresent = source.readInt() == 1;
                        break;
                    case 10847:
                        object.timestamp = source.readLong();
                        break;
                    case 42880:
                        object.msg = source.readString();
                        break;
                    case 44483:
                        object.code = source.readInt();
                        break;
                    case 61316:
                        // The inner object is rebuilt with a SingleClassLoader for PhotoEditInfo
                        // and reads its own keys, independent of the keys used here.
                        object.data = (PhotoEditInfo) source.readParcelable(new SingleClassLoader(PhotoEditInfo.class));
                        break;
                    default:
                        break;
                }
            }
        }
    };
    @SerializedName("data")
    public PhotoEditInfo data;

    /**
     * data starts as PhotoEditInfo(false, 0), a non-null placeholder.
     */
    public PhotoEditInfoRes(boolean isPresent) {
        this.timestamp = 0;
        this.data = new PhotoEditInfo(false, 0);
        this.isPresent = isPresent;
        this.msg = "";
        this.code = 0;
    }

    public PhotoEditInfoRes(boolean isPresent, int i) {
        this.timestamp = 0;
        // data is created only while i + 1 is below 12. For example, i = 3 gives
        // PhotoEditInfo(false, 4), and i = 11 leaves data null.
        this.data = i + 1 < 12 ? new PhotoEditInfo(false, i + 1) : null;
        this.isPresent = isPresent;
        this.msg = "";
        this.code = 0;
    }

    public PhotoEditInfoRes() {
        this.isPresent = true;
        this.timestamp = 0;
        this.data = new PhotoEditInfo(false, 0);
        this.msg = "";
        this.code = 0;
    }

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int i = decoder.l();
            if (i > 0) {
                switch (i) {
                    case 2633:
                        this.isPresent = decoder.d();
                        break;
                    case 10847:
                        this.timestamp = decoder.f();
                        break;
                    case 42880:
                        this.msg = decoder.i();
                        break;
                    case 44483:
                        this.code = decoder.e();
                        break;
                    case 61316:
                        // data is replaced by what PhotoEditInfo.DECODER builds, and its isPresent
                        // follows the type value given to createInstance.
                        this.data = decoder.a(PhotoEditInfo.DECODER);
                        break;
                    default:
                        decoder.k();
                        break;
                }
            } else {
                return;
            }
        }
    }

    @Override
    public DPObject toDPObject() {
        // data is emitted only when its isPresent is true; otherwise the data entry is null.
        // data.isPresent is read directly here, so data must be non-null when this is called.
        return new DPObject("PhotoEditInfoRes").c().b("isPresent", this.isPresent).d("timestamp", this.timestamp).b("msg", this.msg).b("code", this.code).b("data", this.data.isPresent ? this.data.toDPObject() : null).a();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes keys and values in a fixed order; the nested PhotoEditInfo is written by its own
        // writeToParcel, and -1 comes last.
        dest.writeInt(2633);
        dest.writeInt(this.isPresent ? 1 : 0);
        dest.writeInt(10847);
        dest.writeLong(this.timestamp);
        dest.writeInt(42880);
        dest.writeString(this.msg);
        dest.writeInt(44483);
        dest.writeInt(this.code);
        dest.writeInt(61316);
        dest.writeParcelable(this.data, flags);
        dest.writeInt(-1);
    }

    /**
     * Returns null for null or empty input; otherwise it returns one DPObject per element, with
     * null where the element is null.
     */
    public static DPObject[] toDPObjectArray(PhotoEditInfoRes[] array) {
        if (array == null || array.length <= 0) {
            return null;
        }
        DPObject[] objArr = new DPObject[array.length];
        int length = array.length;
        for (int i = 0; i < length; i++) {
            if (array[i] != null) {
                objArr[i] = array[i].toDPObject();
            } else {
                objArr[i] = null;
            }
        }
        return objArr;
    }
}
