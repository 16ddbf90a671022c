/*
 * Holds one website notice with link, creation time, content, digest and title strings, plus the
 * inherited presence flag, and converts it between an archive stream (decode), an Android Parcel
 * (writeToParcel and CREATOR) and a DPObject (toDPObject). Both binary forms label each value with
 * an integer key and the readers switch on that key, so write order and case order need not agree.
 * All constructors set every string to "", so a reader that finds no key for a field leaves an
 * empty string, not null.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;

import com.dianping.archive.DPObject;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.dianping.model.BasicModel;
import com.google.gson.annotations.SerializedName;

public class WebsiteNotice extends BasicModel {
    /**
     * Type code 21424 yields a present notice; any other code yields one whose isPresent is false.
     */
    public static final DecodingFactory<WebsiteNotice> DECODER = new DecodingFactory<WebsiteNotice>() {
        @Override
        public WebsiteNotice[] createArray(int count) {
            return new WebsiteNotice[count];
        }

        @Override
        public WebsiteNotice createInstance(int what) {
            return what == 21424 ? new WebsiteNotice() : new WebsiteNotice(false);
        }
    };
    public static final Creator<WebsiteNotice> CREATOR = new Creator<WebsiteNotice>() {
        @Override
        public WebsiteNotice createFromParcel(Parcel in) {
            // Begins from the default constructor, so absent keys keep "" and isPresent stays
            // true.
            WebsiteNotice object = new WebsiteNotice();
            // 字段按“键 + 值”写入，-1 为结束标记，未知键忽略
            while (true) {
                int key = in.readInt();
                if (key == -1) {
                    break;
                }
                switch (key) {
                    case 2633:
                        // Only a stored 1 reads as true, matching the 1 or 0 written by
                        // writeToParcel.
                        object.isPresent = in.readInt() == 1;
                        break;
                    case 3278:
                        object.content = in.readString();
                        break;
                    case 9420:
                        object.title = in.readString();
                        break;
                    case 11608:
                        object.digest = in.readString();
                        break;
                    case 50542:
                        object.url = in.readString();
                        break;
                    case 55413:
                        object.createTime = in.readString();
                        break;
                }
            }
            return object;
        }

        @Override
        public WebsiteNotice[] newArray(int size) {
            return new WebsiteNotice[size];
        }
    };
    /**
     * 文章链接
     */
    @SerializedName("url")
    public String url;
    /**
     * 创建时间
     */
    @SerializedName("createTime")
    public String createTime;
    /**
     * Uses key 3278 in both the Parcel and archive forms; renaming the field does not change that
     * key, since the key is written as a literal in each method.
     */
    @SerializedName("content")
    public String content;
    /**
     * 摘要
     */
    @SerializedName("digest")
    public String digest;
    /**
     * 标题
     */
    @SerializedName("title")
    public String title;

    @Override
    public void decode(Unarchiver in) throws ArchiveException {
        int key;
        // The loop ends when readMemberHash returns zero or less; members may arrive in any order.
        while ((key = in.readMemberHash()) > 0) {
            switch (key) {
                case 2633:
                    this.isPresent = in.readBoolean();
                    break;
                case 3278:
                    this.content = in.readString();
                    break;
                case 9420:
                    this.title = in.readString();
                    break;
                case 11608:
                    this.digest = in.readString();
                    break;
                case 50542:
                    this.url = in.readString();
                    break;
                case 55413:
                    this.createTime = in.readString();
                    break;
                default:
                    // Unknown members are skipped value and all, so later keys are still read at
                    // the right position.
                    in.skipAny();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Every field is written after its key; -1 must be last because createFromParcel stops
        // only there.
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);
        out.writeInt(50542);
        out.writeString(this.url);
        out.writeInt(55413);
        out.writeString(this.createTime);
        out.writeInt(3278);
        out.writeString(this.content);
        out.writeInt(11608);
        out.writeString(this.digest);
        out.writeInt(9420);
        out.writeString(this.title);
        out.writeInt(-1);
    }

    /**
     * Gives null for null or empty input and keeps null elements as null at the same index.
     */
    public static DPObject[] toDpObjects(final WebsiteNotice[] objects) {
        if (objects == null || objects.length == 0) {
            return null;
        }
        final DPObject[] dpObjects = new DPObject[objects.length];
        for (int i = 0, length = objects.length; i < length; i++) {
            dpObjects[i] = (objects[i] != null) ? objects[i].toDPObject() : null;
        }
        return dpObjects;
    }

    public DPObject toDPObject() {
        // Keys in the DPObject use the same names as the fields' SerializedName values.
        return new DPObject("WebsiteNotice").edit()
                .putBoolean("isPresent", this.isPresent)
                .putString("url", this.url)
                .putString("createTime", this.createTime)
                .putString("content", this.content)
                .putString("digest", this.digest)
                .putString("title", this.title)
                .generate();
    }

    public WebsiteNotice() {
        this.isPresent = true;
        this.url = "";
        this.createTime = "";
        this.content = "";
        this.digest = "";
        this.title = "";
    }

    /**
     * Used by the archive factory for non-matching codes: the same empty strings as the default
     * constructor, with the given presence flag.
     */
    public WebsiteNotice(final boolean isPresent) {
        this.isPresent = isPresent;
        this.url = "";
        this.createTime = "";
        this.content = "";
        this.digest = "";
        this.title = "";
    }

    public WebsiteNotice(final boolean isPresent, final int n) {
        this.isPresent = isPresent;
        this.url = "";
        this.createTime = "";
        this.content = "";
        this.digest = "";
        this.title = "";
    }
}
