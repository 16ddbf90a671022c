/*
 * Holds three strings (a URL, an avatar URL and a name) and converts them between Unarchiver
 * input, Android Parcels and DPObject, using the same tag-based scheme as the other models here.
 * decode and createFromParcel both dispatch on the tag and not on position, so writeToParcel's
 * order (url first) need not follow the reader's case order (avatarUrl first). All three strings
 * default to empty, and isPresent defaults to true unless one of the boolean constructors sets it.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.dianping.model.BasicModel;
import com.google.gson.annotations.SerializedName;

public class PaiAdInfo extends BasicModel {
    public static final DecodingFactory<PaiAdInfo> DECODER = new DecodingFactory<PaiAdInfo>() {
        @Override
        public PaiAdInfo[] createArray(int size) {
            return new PaiAdInfo[size];
        }

        @Override
        public PaiAdInfo createInstance(int type) {
            // Type 57019 gives an instance with isPresent true; any other type gives isPresent
            // false.
            return type == 57019 ? new PaiAdInfo() : new PaiAdInfo(false);
        }
    };

    public static final Parcelable.Creator<PaiAdInfo> CREATOR = new Parcelable.Creator<PaiAdInfo>() {
        @Override
        public PaiAdInfo[] newArray(int size) {
            return new PaiAdInfo[size];
        }

        @Override
        public PaiAdInfo createFromParcel(Parcel source) {
            // The defaults come first, so any tag missing from the parcel leaves that string
            // empty.
            PaiAdInfo paiAdInfo = new PaiAdInfo();
            while (true) {
                int readInt = source.readInt();
                if (readInt == -1) {
                    return paiAdInfo;
                }
                switch (readInt) {
                    case 2633:
                        paiAdInfo.isPresent = source.readInt() == 1;
                        break;
                    case 34597:
                        paiAdInfo.avatarUrl = source.readString();
                        break;
                    case 39522:
                        paiAdInfo.adName = source.readString();
                        break;
                    case 50542:
                        // url, avatarUrl and adName are all strings, so each tag is read with
                        // readString to match writeString in writeToParcel.
                        paiAdInfo.url = source.readString();
                        break;
                }
            }
        }
    };

    @SerializedName("url")
    public String url;
    @SerializedName("avatarUrl")
    public String avatarUrl;
    @SerializedName("adName")
    public String adName;

    public PaiAdInfo() {
        this.isPresent = true;
        this.url = "";
        this.avatarUrl = "";
        this.adName = "";
    }

    public PaiAdInfo(boolean isPresent) {
        this.isPresent = isPresent;
        this.url = "";
        this.avatarUrl = "";
        this.adName = "";
    }

    public PaiAdInfo(boolean isPresent, int index) {
        int next = index + 1;
        this.isPresent = isPresent;
        this.url = "";
        this.avatarUrl = "";
        this.adName = "";
    }

    public static DPObject[] toDPObjectArray(PaiAdInfo[] infos) {
        // Null or empty input returns null rather than an empty array, and null elements stay null
        // at their index.
        if (infos == null || infos.length <= 0) {
            return null;
        }
        int length = infos.length;
        DPObject[] objects = new DPObject[infos.length];
        for (int i = 0; i < length; i++) {
            if (infos[i] != null) {
                objects[i] = infos[i].toDPObject();
            } else {
                objects[i] = null;
            }
        }
        return objects;
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            // Decoding stops at the first tag of zero or less.
            int tag = unarchiver.l();
            if (tag > 0) {
                switch (tag) {
                    case 2633:
                        this.isPresent = unarchiver.d();
                        break;
                    case 34597:
                        this.avatarUrl = unarchiver.i();
                        break;
                    case 39522:
                        this.adName = unarchiver.i();
                        break;
                    case 50542:
                        this.url = unarchiver.i();
                        break;
                    default:
                        // Any other tag goes to unarchiver.k(), and then the loop reads the next
                        // tag.
                        unarchiver.k();
                        break;
                }
            } else {
                return;
            }
        }
    }

    public DPObject toDPObject() {
        // The DPObject keys match the SerializedName values, with isPresent first.
        return new DPObject("PaiAdInfo").c().b("isPresent", this.isPresent).b("url", this.url).b("avatarUrl", this.avatarUrl).b("adName", this.adName).a();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(2633);
        dest.writeInt(this.isPresent ? 1 : 0);
        // The tag order here is url, avatarUrl, adName; the reader accepts any order because it
        // switches on each tag.
        dest.writeInt(50542);
        dest.writeString(this.url);
        dest.writeInt(34597);
        dest.writeString(this.avatarUrl);
        dest.writeInt(39522);
        dest.writeString(this.adName);
        // The end marker that stops the loop in createFromParcel.
        dest.writeInt(-1);
    }
}
