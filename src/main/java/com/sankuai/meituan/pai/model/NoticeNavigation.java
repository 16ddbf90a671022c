/*
 * Holds a record of four strings (title, content, icon, addtime) and two ints (msgTypeId,
 * unreadCnt), and converts it between three forms: an Unarchiver stream through decode, an Android
 * Parcel through writeToParcel and CREATOR, and a DPObject through toDPObject. DECODER builds
 * blank instances, and decode then fills them. The Parcel form puts a fixed int tag before each
 * value and ends with -1, so the writer and the reader's switch must agree on every tag and on its
 * value type. Every constructor starts the strings as empty and the ints as zero, so a field
 * missing from the input keeps that default.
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

public class NoticeNavigation extends BasicModel {
    public static final DecodingFactory<NoticeNavigation> DECODER = new DecodingFactory<NoticeNavigation>() {
        @Override
        public NoticeNavigation[] createArray(int size) {
            return new NoticeNavigation[size];
        }

        @Override
        public NoticeNavigation createInstance(int type) {
            // A type equal to 27067 gets the no-argument constructor, which sets isPresent to
            // true; any other type gets an instance with isPresent false and the same empty
            // defaults.
            return type == 27067 ? new NoticeNavigation() : new NoticeNavigation(false);
        }
    };

    public static final Parcelable.Creator<NoticeNavigation> CREATOR = new Parcelable.Creator<NoticeNavigation>() {
        @Override
        public NoticeNavigation[] newArray(int size) {
            return new NoticeNavigation[size];
        }

        @Override
        public NoticeNavigation createFromParcel(Parcel source) {
            // The reader starts from the default instance, so any tag absent from the parcel
            // leaves its empty or zero value in place.
            NoticeNavigation noticeNavigation = new NoticeNavigation();
            while (true) {
                int readInt = source.readInt();
                // -1 is the end marker that writeToParcel writes last; reading stops there and
                // returns the instance.
                if (readInt == -1) {
                    return noticeNavigation;
                }
                switch (readInt) {
                    case 2633:
                        // isPresent travels as an int and only 1 reads back as true, so false,
                        // written as 0, reads back as false, and so would any other value.
                        noticeNavigation.isPresent = source.readInt() == 1;
                        break;
                    case 3278:
                        noticeNavigation.content = source.readString();
                        break;
                    case 9420:
                        noticeNavigation.title = source.readString();
                        break;
                    case 10614:
                        noticeNavigation.addtime = source.readString();
                        break;
                    case 15432:
                        noticeNavigation.icon = source.readString();
                        break;
                    case 19190:
                        noticeNavigation.msgTypeId = source.readInt();
                        break;
                    case 58711:
                        noticeNavigation.unreadCnt = source.readInt();
                        break;
                }
            }
        }
    };

    @SerializedName("addtime")
    public String addtime;
    @SerializedName("content")
    public String content;
    @SerializedName("icon")
    public String icon;
    @SerializedName("title")
    public String title;
    @SerializedName("msgTypeId")
    public int msgTypeId;
    @SerializedName("unreadCnt")
    public int unreadCnt;

    public NoticeNavigation() {
        // isPresent is inherited rather than declared here; this constructor marks the instance
        // present, unlike the boolean overload that DECODER uses for other types.
        this.isPresent = true;
        this.addtime = "";
        this.content = "";
        this.icon = "";
        this.title = "";
        this.msgTypeId = 0;
        this.unreadCnt = 0;
    }

    public NoticeNavigation(boolean isPresent) {
        this.isPresent = isPresent;
        this.addtime = "";
        this.content = "";
        this.icon = "";
        this.title = "";
        this.msgTypeId = 0;
        this.unreadCnt = 0;
    }

    public NoticeNavigation(boolean isPresent, int index) {
        int next = index + 1;
        this.isPresent = isPresent;
        this.addtime = "";
        this.content = "";
        this.icon = "";
        this.title = "";
        this.msgTypeId = 0;
        this.unreadCnt = 0;
    }

    public static DPObject[] toDPObjectArray(NoticeNavigation[] navigations) {
        // A null or empty input returns null rather than an empty array, so
        // NoticeNavigationRes.toDPObject gets null for an empty data array.
        if (navigations == null || navigations.length <= 0) {
            return null;
        }
        int length = navigations.length;
        DPObject[] objects = new DPObject[navigations.length];
        for (int i = 0; i < length; i++) {
            // Null elements stay null at the same index, so positions match the input; for
            // example, [a, null] becomes [a's DPObject, null].
            if (navigations[i] != null) {
                objects[i] = navigations[i].toDPObject();
            } else {
                objects[i] = null;
            }
        }
        return objects;
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            // Each pass takes a tag from unarchiver.l(); a tag of zero or below ends decoding and
            // keeps the fields set so far.
            int tag = unarchiver.l();
            if (tag > 0) {
                switch (tag) {
                    case 2633:
                        this.isPresent = unarchiver.d();
                        break;
                    case 3278:
                        this.content = unarchiver.i();
                        break;
                    case 9420:
                        this.title = unarchiver.i();
                        break;
                    case 10614:
                        this.addtime = unarchiver.i();
                        break;
                    case 15432:
                        this.icon = unarchiver.i();
                        break;
                    case 19190:
                        this.msgTypeId = unarchiver.e();
                        break;
                    case 58711:
                        this.unreadCnt = unarchiver.e();
                        break;
                    default:
                        // Tags with no case here go to unarchiver.k(), and then the loop reads the
                        // next tag.
                        unarchiver.k();
                        break;
                }
            } else {
                return;
            }
        }
    }

    public DPObject toDPObject() {
        // The field keys are the same strings as the SerializedName values above, with isPresent
        // added first.
        return new DPObject("NoticeNavigation").c().b("isPresent", this.isPresent).b("addtime", this.addtime).b("content", this.content).b("icon", this.icon).b("title", this.title).b("msgTypeId", this.msgTypeId).b("unreadCnt", this.unreadCnt).a();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each value is preceded by its tag. This order differs from the case order in
        // createFromParcel, which is fine because the reader dispatches on the tag and not on
        // position.
        dest.writeInt(2633);
        dest.writeInt(this.isPresent ? 1 : 0);
        dest.writeInt(10614);
        dest.writeString(this.addtime);
        dest.writeInt(3278);
        dest.writeString(this.content);
        dest.writeInt(15432);
        dest.writeString(this.icon);
        dest.writeInt(9420);
        dest.writeString(this.title);
        dest.writeInt(19190);
        dest.writeInt(this.msgTypeId);
        dest.writeInt(58711);
        dest.writeInt(this.unreadCnt);
        // createFromParcel looks for this terminator; without it the reader's loop would not stop
        // at the end of this object.
        dest.writeInt(-1);
    }
}
