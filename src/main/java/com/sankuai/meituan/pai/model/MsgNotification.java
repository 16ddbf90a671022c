/*
 * Holds one message notification: text fields such as title, content, url, avatar and addtime,
 * integer status and type codes, a string source id and a long msgId. decode reads them from an
 * Unarchiver stream, toDPObject packs them into a DPObject, and writeToParcel with CREATOR carries
 * them through an Android Parcel as int keys followed by values and a closing -1. Every path uses
 * the same key for a given field, and both readers match on keys rather than on position. There
 * are no nested arrays, so every value is a scalar or a string.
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

public class MsgNotification extends BasicModel {

    /**
     * Kept as a string in every form; the code does not parse it.
     */
    @SerializedName("addtime")
    public String addtime;
    @SerializedName("status")
    public int status;
    @SerializedName("url")
    public String url;
    @SerializedName("avatar")
    public String avatar;
    @SerializedName("title")
    public String title;
    @SerializedName("content")
    public String content;
    /**
     * messageType and sourceType are plain ints copied through unchanged; their values are not
     * checked here.
     */
    @SerializedName("messageType")
    public int messageType;
    @SerializedName("sourceType")
    public int sourceType;
    @SerializedName("sourceId")
    public String sourceId;
    /**
     * The only long field: it uses writeLong, readLong, decoder.f() and DPObject's d, so changing
     * its type means changing all four.
     */
    @SerializedName("msgId")
    public long msgId;
    /**
     * The switch has one case: the matching type code gives a present instance, and any other code
     * gives a not-present one with the same defaults.
     */
    public static final DecodingFactory<MsgNotification> DECODER = new DecodingFactory<MsgNotification>() {
        @Override
        public MsgNotification[] createArray(int size) {
            return new MsgNotification[size];
        }

        @Override
        public MsgNotification createInstance(int type) {
            switch (type) {
                case 41842:
                    return new MsgNotification();
                default:
                    return new MsgNotification(false);
            }
        }
    };
    public static final Parcelable.Creator<MsgNotification> CREATOR = new Parcelable.Creator<MsgNotification>() {
        @Override
        public MsgNotification createFromParcel(Parcel source) {
            // Begins with defaults, so a parcel missing a key leaves that field as constructed;
            // for example, msgId stays 0.
            MsgNotification obj = new MsgNotification();
            while (true) {
                int i = source.readInt();
                if (i == -1) {
                    return obj;
                }
                // The cases here are in a different order from the writes in writeToParcel, which
                // works because each value is picked by its key. A new key needs a case reading
                // the same type; otherwise the default branch reads nothing and leaves that value
                // to be taken as the next key.
                switch (i) {
                    case 1343:
                        obj.status = source.readInt();
                        break;
                    case 2633:
                        obj.isPresent = source.readInt() == 1;
                        break;
                    case 3278:
                        obj.content = source.readString();
                        break;
                    case 9420:
                        obj.title = source.readString();
                        break;
                    case 10614:
                        obj.addtime = source.readString();
                        break;
                    case 22581:
                        obj.sourceType = source.readInt();
                        break;
                    case 27668:
                        obj.messageType = source.readInt();
                        break;
                    case 28011:
                        obj.avatar = source.readString();
                        break;
                    case 48768:
                        obj.sourceId = source.readString();
                        break;
                    case 50542:
                        obj.url = source.readString();
                        break;
                    case 53833:
                        obj.msgId = source.readLong();
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public MsgNotification[] newArray(int size) {
            return new MsgNotification[size];
        }
    };

    /**
     * All strings start empty, all numbers start at zero, and isPresent is true.
     */
    public MsgNotification() {
        this.isPresent = true;
        this.addtime = "";
        this.status = 0;
        this.url = "";
        this.content = "";
        this.avatar = "";
        this.title = "";
        this.messageType = 0;
        this.sourceType = 0;
        this.sourceId = "";
        this.msgId = 0;
    }

    /**
     * Used by DECODER with false for non-matching type codes.
     */
    public MsgNotification(boolean isPresent) {
        this.isPresent = isPresent;
        this.addtime = "";
        this.status = 0;
        this.url = "";
        this.content = "";
        this.avatar = "";
        this.title = "";
        this.messageType = 0;
        this.sourceType = 0;
        this.sourceId = "";
        this.msgId = 0;
    }

    public MsgNotification(boolean isPresent, int index) {
        int nextIndex = index + 1;
        this.isPresent = isPresent;
        this.addtime = "";
        this.status = 0;
        this.url = "";
        this.content = "";
        this.avatar = "";
        this.title = "";
        this.messageType = 0;
        this.sourceType = 0;
        this.sourceId = "";
        this.msgId = 0;
    }

    /**
     * Null or zero-length input returns null instead of an empty array, and a null element becomes
     * a null slot at the same index.
     */
    public static DPObject[] toDPObjectArray(MsgNotification[] array) {
        if (array == null || array.length <= 0) {
            return null;
        }
        DPObject[] dPObjectArr = new DPObject[array.length];
        int length = array.length;
        for (int i = 0; i < length; i++) {
            if (array[i] != null) {
                dPObjectArr[i] = array[i].toDPObject();
            } else {
                dPObjectArr[i] = null;
            }
        }
        return dPObjectArr;
    }

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        // Keys arrive until decoder.l() gives zero or less. A repeated key overwrites the earlier
        // value, and fields whose key never appears keep what they held before decode.
        while (true) {
            int key = decoder.l();
            if (key <= 0) {
                return;
            }
            switch (key) {
                case 1343:
                    this.status = decoder.e();
                    break;
                case 2633:
                    this.isPresent = decoder.d();
                    break;
                case 3278:
                    this.content = decoder.i();
                    break;
                case 9420:
                    this.title = decoder.i();
                    break;
                case 10614:
                    this.addtime = decoder.i();
                    break;
                case 22581:
                    this.sourceType = decoder.e();
                    break;
                case 27668:
                    this.messageType = decoder.e();
                    break;
                case 28011:
                    this.avatar = decoder.i();
                    break;
                case 48768:
                    this.sourceId = decoder.i();
                    break;
                case 50542:
                    this.url = decoder.i();
                    break;
                case 53833:
                    this.msgId = decoder.f();
                    break;
                // Keys with no case go to decoder.k() and assign no field.
                default:
                    decoder.k();
                    break;
            }
        }
    }

    public DPObject toDPObject() {
        // msgId is the only field passed through d. The ints, strings and isPresent go through b,
        // and a() closes the chain.
        return new DPObject("MsgNotification").c().b("isPresent", this.isPresent).b("addtime", this.addtime).b(
                "status", this.status).b("url", this.url).b("content", this.content).b("avatar", this.avatar).b(
                "title", this.title).b("messageType", this.messageType).b("sourceType", this.sourceType).b(
                "sourceId", this.sourceId).d("msgId", this.msgId).a();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // isPresent travels as 1 or 0, and CREATOR reads it back as true only for 1.
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(10614);
        parcel.writeString(this.addtime);
        parcel.writeInt(1343);
        parcel.writeInt(this.status);
        parcel.writeInt(50542);
        parcel.writeString(this.url);
        parcel.writeInt(3278);
        parcel.writeString(this.content);
        parcel.writeInt(28011);
        parcel.writeString(this.avatar);
        parcel.writeInt(9420);
        parcel.writeString(this.title);
        parcel.writeInt(27668);
        parcel.writeInt(this.messageType);
        parcel.writeInt(22581);
        parcel.writeInt(this.sourceType);
        parcel.writeInt(48768);
        parcel.writeString(this.sourceId);
        parcel.writeInt(53833);
        parcel.writeLong(this.msgId);
        // The -1 terminator must stay last, since CREATOR returns as soon as it reads it.
        parcel.writeInt(-1);
    }
}
