/*
 * Wraps the website notice list response: inherited status fields plus a nested
 * WebsiteNoticeListResult in result, converted between an archive stream, an Android Parcel and a
 * DPObject. Each binary form tags values with integer keys and the readers dispatch on them, so
 * field order may differ between writer and reader. The nested result goes through its own
 * DECODER, Parcelable support and toDPObject.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;

import com.dianping.archive.DPObject;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.dianping.model.SingleClassLoader;
import com.google.gson.annotations.SerializedName;

public class WebsiteNoticeListRes extends PaipaiRes {
    public static final DecodingFactory<WebsiteNoticeListRes> DECODER = new DecodingFactory<WebsiteNoticeListRes>() {
        @Override
        public WebsiteNoticeListRes[] createArray(int count) {
            return new WebsiteNoticeListRes[count];
        }

        @Override
        public WebsiteNoticeListRes createInstance(int what) {
            // Type code 1373 yields a present response; any other code yields one whose isPresent
            // is false.
            return what == 1373 ? new WebsiteNoticeListRes() : new WebsiteNoticeListRes(false);
        }
    };
    public static final Creator<WebsiteNoticeListRes> CREATOR = new Creator<WebsiteNoticeListRes>() {
        @Override
        public WebsiteNoticeListRes createFromParcel(Parcel in) {
            WebsiteNoticeListRes object = new WebsiteNoticeListRes();
            // 字段按“键 + 值”写入，-1 为结束标记，未知键忽略
            while (true) {
                int key = in.readInt();
                if (key == -1) {
                    break;
                }
                switch (key) {
                    case 80:
                        // A null written by writeParcelable reads back as null here and replaces
                        // the non-present placeholder set by the constructor.
                        object.result = (WebsiteNoticeListResult) in.readParcelable(new SingleClassLoader(WebsiteNoticeListResult.class));
                        break;
                    case 2633:
                        object.isPresent = in.readInt() == 1;
                        break;
                    case 10847:
                        object.timestamp = in.readLong();
                        break;
                    case 42880:
                        object.msg = in.readString();
                        break;
                    case 44483:
                        object.code = in.readInt();
                        break;
                }
            }
            return object;
        }

        @Override
        public WebsiteNoticeListRes[] newArray(int size) {
            return new WebsiteNoticeListRes[size];
        }
    };
    @SerializedName("result")
    public WebsiteNoticeListResult result;

    @Override
    public void decode(Unarchiver in) throws ArchiveException {
        int key;
        // Reads members until readMemberHash returns zero or less; unknown ones are skipped in the
        // default branch to keep the stream aligned.
        while ((key = in.readMemberHash()) > 0) {
            switch (key) {
                case 2633:
                    this.isPresent = in.readBoolean();
                    break;
                case 80:
                    this.result = in.readObject(WebsiteNoticeListResult.DECODER);
                    break;
                case 10847:
                    this.timestamp = in.readLong();
                    break;
                case 42880:
                    this.msg = in.readString();
                    break;
                case 44483:
                    this.code = in.readInt();
                    break;
                default:
                    in.skipAny();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Keys and values alternate with -1 closing the object; the reader matches keys, not
        // positions.
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);
        out.writeInt(10847);
        out.writeLong(this.timestamp);
        out.writeInt(42880);
        out.writeString(this.msg);
        out.writeInt(44483);
        out.writeInt(this.code);
        out.writeInt(80);
        out.writeParcelable(this.result, flags);
        out.writeInt(-1);
    }

    /**
     * Returns null for null or empty input; null elements stay null at the same index.
     */
    public static DPObject[] toDpObjects(WebsiteNoticeListRes[] objects) {
        if (objects == null || objects.length == 0) {
            return null;
        }
        DPObject[] dpObjects = new DPObject[objects.length];
        int i = 0;
        for (int length = objects.length; i < length; i++) {
            dpObjects[i] = objects[i] != null ? objects[i].toDPObject() : null;
        }
        return dpObjects;
    }

    @Override
    public DPObject toDPObject() {
        // result is written only when its isPresent flag is true; a non-present placeholder, such
        // as the one the constructors set, is stored as null.
        return new DPObject("WebsiteNoticeListRes")
                .edit()
                .putBoolean("isPresent", this.isPresent)
                .putLong("timestamp", this.timestamp)
                .putString("msg", this.msg)
                .putInt("code", this.code)
                .putObject("result", this.result.isPresent ? this.result.toDPObject() : null)
                .generate();
    }

    public WebsiteNoticeListRes() {
        this.isPresent = true;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        // The default result is a non-present placeholder, so toDPObject stores null for it until
        // a real result is read.
        this.result = new WebsiteNoticeListResult(false, 0);
    }

    public WebsiteNoticeListRes(boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.result = new WebsiteNoticeListResult(false, 0);
    }

    /**
     * what is incremented first: called with 0 it builds new WebsiteNoticeListResult(false, 1);
     * called with 11 or more, the incremented value reaches at least 12 and result is null.
     */
    public WebsiteNoticeListRes(boolean isPresent, int what) {
        what++;
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.result = what < 12 ? new WebsiteNoticeListResult(false, what) : null;
    }
}
