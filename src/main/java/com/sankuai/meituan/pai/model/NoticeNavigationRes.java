/*
 * Wraps a response whose payload is an array of NoticeNavigation, alongside isPresent and the
 * inherited timestamp, msg and code fields. It moves the response through the same three forms as
 * the element type: decode from an Unarchiver, a Parcel round trip, and DPObject. For the array,
 * each form hands off to the matching NoticeNavigation member (DECODER, CREATOR or
 * toDPObjectArray), so any change to the element's encoding carries into this class. Defaults are
 * zero, the empty string and an empty array.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class NoticeNavigationRes extends PaipaiRes {
    public static final DecodingFactory<NoticeNavigationRes> DECODER = new DecodingFactory<NoticeNavigationRes>() {
        @Override
        public NoticeNavigationRes[] createArray(int size) {
            return new NoticeNavigationRes[size];
        }

        @Override
        public NoticeNavigationRes createInstance(int type) {
            // Only type 48917 produces an instance with isPresent true; any other type gives
            // isPresent false.
            return type == 48917 ? new NoticeNavigationRes() : new NoticeNavigationRes(false);
        }
    };

    public static final Parcelable.Creator<NoticeNavigationRes> CREATOR = new Parcelable.Creator<NoticeNavigationRes>() {
        @Override
        public NoticeNavigationRes[] newArray(int size) {
            return new NoticeNavigationRes[size];
        }

        @Override
        public NoticeNavigationRes createFromParcel(Parcel source) {
            NoticeNavigationRes noticeNavigationRes = new NoticeNavigationRes();
            while (true) {
                int readInt = source.readInt();
                if (readInt == -1) {
                    return noticeNavigationRes;
                }
                switch (readInt) {
                    case 2633:
                        noticeNavigationRes.isPresent = source.readInt() == 1;
                        break;
                    case 10847:
                        // timestamp is the only long here. It must be read with readLong to match
                        // writeLong in writeToParcel, or every later tag would be read from the
                        // wrong place.
                        noticeNavigationRes.timestamp = source.readLong();
                        break;
                    case 42880:
                        noticeNavigationRes.msg = source.readString();
                        break;
                    case 44483:
                        noticeNavigationRes.code = source.readInt();
                        break;
                    case 61316:
                        // createTypedArray reads the count and elements that writeTypedArray
                        // wrote, building each element through NoticeNavigation.CREATOR; an array
                        // written as null comes back as null.
                        noticeNavigationRes.data = source.createTypedArray(NoticeNavigation.CREATOR);
                        break;
                }
            }
        }
    };

    @SerializedName("data")
    public NoticeNavigation[] data;

    public NoticeNavigationRes() {
        this.isPresent = true;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        // data starts as an empty array rather than null, so data.length works on a fresh instance
        // before any decoding.
        this.data = new NoticeNavigation[0];
    }

    public NoticeNavigationRes(boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = new NoticeNavigation[0];
    }

    public NoticeNavigationRes(boolean isPresent, int index) {
        int next = index + 1;
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = new NoticeNavigation[0];
    }

    public static DPObject[] toDPObjectArray(NoticeNavigationRes[] ress) {
        if (ress == null || ress.length <= 0) {
            return null;
        }
        int length = ress.length;
        DPObject[] objects = new DPObject[ress.length];
        for (int i = 0; i < length; i++) {
            if (ress[i] != null) {
                objects[i] = ress[i].toDPObject();
            } else {
                objects[i] = null;
            }
        }
        return objects;
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int tag = unarchiver.l();
            if (tag > 0) {
                switch (tag) {
                    case 2633:
                        this.isPresent = unarchiver.d();
                        break;
                    case 10847:
                        this.timestamp = unarchiver.f();
                        break;
                    case 42880:
                        this.msg = unarchiver.i();
                        break;
                    case 44483:
                        this.code = unarchiver.e();
                        break;
                    case 61316:
                        // The result of unarchiver.c(NoticeNavigation.DECODER) replaces the whole
                        // data array; nothing is appended.
                        this.data = unarchiver.c(NoticeNavigation.DECODER);
                        break;
                    default:
                        unarchiver.k();
                        break;
                }
            } else {
                return;
            }
        }
    }

    @Override
    public DPObject toDPObject() {
        // An empty data array becomes a null entry for data, because
        // NoticeNavigation.toDPObjectArray returns null when the length is zero.
        return new DPObject("NoticeNavigationRes").c().b("isPresent", this.isPresent).d("timestamp", this.timestamp).b("msg", this.msg).b("code", this.code).b("data", NoticeNavigation.toDPObjectArray(this.data)).a();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(2633);
        dest.writeInt(this.isPresent ? 1 : 0);
        dest.writeInt(10847);
        dest.writeLong(this.timestamp);
        dest.writeInt(42880);
        dest.writeString(this.msg);
        dest.writeInt(44483);
        dest.writeInt(this.code);
        dest.writeInt(61316);
        // writeTypedArray writes the length and then calls each element's writeToParcel, so each
        // element's own -1 terminator sits inside this object's stream.
        dest.writeTypedArray(this.data, flags);
        // This -1 ends this object's tags. The element terminators inside data do not end the
        // outer loop, because createTypedArray consumes them.
        dest.writeInt(-1);
    }
}
