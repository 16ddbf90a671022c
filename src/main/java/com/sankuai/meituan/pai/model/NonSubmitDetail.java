/*
 * Holds the details of one entry: a nested TaskTag, user and category ids, an expiry flag, expire
 * and submit times as ints, a price kept as a string, and a POI address and name, plus isPresent
 * from BasicModel. DECODER creates blank instances and decode fills them from an Unarchiver,
 * handing the tag to TaskTag.DECODER. toDPObject converts the tag only when it is present.
 * writeToParcel and CREATOR share a Parcel layout of integer keys each followed by one value,
 * closed by -1, and the reader accepts keys in any order.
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

public class NonSubmitDetail extends BasicModel {
    public static final DecodingFactory<NonSubmitDetail>
            DECODER = new DecodingFactory<NonSubmitDetail>() {
        @Override
        public NonSubmitDetail[] createArray(int size) {
            return (new NonSubmitDetail[size]);
        }

        @Override
        public NonSubmitDetail createInstance(int token) {
            // Token 47099 alone gives a present instance; other tokens give isPresent false.
            if (token == 47099) {
                return (new NonSubmitDetail());
            } else {
                return (new NonSubmitDetail(false));
            }
        }
    };

    public static final Parcelable.Creator<NonSubmitDetail>
            CREATOR = new Parcelable.Creator<NonSubmitDetail>() {
        @Override
        public NonSubmitDetail createFromParcel(Parcel in) {
            // The default instance supplies a non-present TaskTag, price "0" and empty strings for
            // any key the parcel lacks.
            NonSubmitDetail obj = new NonSubmitDetail();
            // Reads a key and then its value until the -1 terminator; the value read for each key
            // must match the type writeToParcel used for it, such as an int 1 or 0 for isExpired.
            while (true) {
                int i = in.readInt();
                if (i == -1) {
                    break;
                }
                switch (i) {
                    case 2633:
                        obj.isPresent = (in.readInt() == 1);
                        break;
                    case 8291:
                        obj.address = in.readString();
                        break;
                    case 13310:
                        obj.categoryId = in.readInt();
                        break;
                    case 25084:
                        // Booleans travel as ints, and only 1 counts as true, so any other stored
                        // value reads as false.
                        obj.isExpired = (in.readInt() == 1);
                        break;
                    case 33765:
                        obj.poiName = in.readString();
                        break;
                    case 46870:
                        obj.price = in.readString();
                        break;
                    case 48947:
                        obj.submitTime = in.readInt();
                        break;
                    case 49051:
                        // The tag is restored by readParcelable through a SingleClassLoader for
                        // TaskTag and cast back to TaskTag.
                        obj.tag = (TaskTag) in.readParcelable(new SingleClassLoader(TaskTag.class));
                        break;
                    case 53939:
                        obj.expireTime = in.readInt();
                        break;
                    case 57453:
                        obj.userId = in.readInt();
                        break;
                }
            }
            return (obj);
        }

        @Override
        public NonSubmitDetail[] newArray(int size) {
            return (new NonSubmitDetail[size]);
        }
    };

    /**
     * 标签
     */
    @SerializedName("tag")
    public TaskTag tag;

    /**
     * 用户ID
     */
    @SerializedName("userId")
    public int userId;

    /**
     * 是否已过期
     */
    @SerializedName("isExpired")
    public boolean isExpired;

    /**
     * 过期时间
     */
    @SerializedName("expireTime")
    public int expireTime;

    /**
     * 提交时间
     */
    @SerializedName("submitTime")
    public int submitTime;

    /**
     * 分类ID
     */
    @SerializedName("categoryId")
    public int categoryId;

    /**
     * 价格
     */
    @SerializedName("price")
    public String price;

    /**
     * POI地点
     */
    @SerializedName("address")
    public String address;

    /**
     * POI名称
     */
    @SerializedName("poiName")
    public String poiName;

    /**
     * tag starts as a non-present TaskTag rather than null, which toDPObject needs because it
     * reads tag.isPresent; price starts as the string "0" while address and poiName start as empty
     * strings.
     */
    public NonSubmitDetail() {
        this.isPresent = true;
        this.tag = new TaskTag(false, 0);
        this.userId = 0;
        this.isExpired = false;
        this.expireTime = 0;
        this.submitTime = 0;
        this.categoryId = 0;
        this.price = "0";
        this.address = "";
        this.poiName = "";
    }

    /**
     * Same defaults as the no-argument constructor, with isPresent chosen by the caller; DECODER
     * passes false.
     */
    public NonSubmitDetail(boolean isPresent) {
        this.isPresent = isPresent;
        this.tag = new TaskTag(false, 0);
        this.userId = 0;
        this.isExpired = false;
        this.expireTime = 0;
        this.submitTime = 0;
        this.categoryId = 0;
        this.price = "0";
        this.address = "";
        this.poiName = "";
    }

    /**
     * conditionBits is incremented first and decides the tag: if the result is below 12, tag gets
     * a non-present TaskTag built with it, otherwise tag is null. For example 3 becomes 4 and
     * gives new TaskTag(false, 4); 11 becomes 12 and gives null.
     */
    public NonSubmitDetail(boolean isPresent, int conditionBits) {
        ++conditionBits;
        this.isPresent = isPresent;
        this.tag = (conditionBits < 12) ? new TaskTag(false, conditionBits) : null;
        this.userId = 0;
        this.isExpired = false;
        this.expireTime = 0;
        this.submitTime = 0;
        this.categoryId = 0;
        this.price = "0";
        this.address = "";
        this.poiName = "";
    }

    /**
     * Null or zero-length input returns null; each non-null element becomes its DPObject at the
     * same index, and null elements stay null.
     */
    public static DPObject[] toDPObjectArray(NonSubmitDetail[] array) {
        if (array == null || array.length <= 0) {
            return (null);
        }
        DPObject[] out = new DPObject[array.length];
        for (int i = 0, n = array.length; i < n; i++) {
            if (array[i] != null) {
                out[i] = array[i].toDPObject();
            }
        }
        return (out);
    }

    @Override
    public void decode(Unarchiver in) throws ArchiveException {
        // Loops while in.l() returns a positive key; each known key sets its field and any other
        // key goes to in.k(). A key repeated in the archive sets its field again, so the last
        // value wins.
        for (int i = in.l(); i > 0; i = in.l()) {
            switch (i) {
                case 2633:
                    this.isPresent = in.d();
                    break;
                case 8291:
                    this.address = in.i();
                    break;
                case 13310:
                    this.categoryId = in.e();
                    break;
                case 25084:
                    this.isExpired = in.d();
                    break;
                case 33765:
                    this.poiName = in.i();
                    break;
                case 46870:
                    this.price = in.i();
                    break;
                case 48947:
                    this.submitTime = in.e();
                    break;
                case 49051:
                    // The tag is decoded through TaskTag.DECODER and replaces the default
                    // placeholder.
                    this.tag = in.a(TaskTag.DECODER);
                    break;
                case 53939:
                    this.expireTime = in.e();
                    break;
                case 57453:
                    this.userId = in.e();
                    break;
                default:
                    in.k();
                    break;
            }
        }
    }

    public DPObject toDPObject() {
        // tag must not be null here because its isPresent flag is read; a present tag is converted
        // recursively and a non-present one is stored as null.
        return new DPObject("NonSubmitDetail").c()
                .b("isPresent", this.isPresent)
                .b("tag", this.tag.isPresent ? this.tag.toDPObject() : null)
                .b("userId", this.userId)
                .b("isExpired", this.isExpired)
                .b("expireTime", this.expireTime)
                .b("submitTime", this.submitTime)
                .b("categoryId", this.categoryId)
                .b("price", this.price)
                .b("address", this.address)
                .b("poiName", this.poiName)
                .a();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes keys in field order, not numeric key order, which CREATOR accepts because it
        // switches on each key; -1 must come last so the reader stops.
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);
        out.writeInt(49051);
        // writeParcelable records the tag so that CREATOR can read it back with readParcelable.
        out.writeParcelable(this.tag, flags);
        out.writeInt(57453);
        out.writeInt(this.userId);
        out.writeInt(25084);
        // isExpired is written as 1 or 0 to match the comparison with 1 in CREATOR.
        out.writeInt(this.isExpired ? 1 : 0);
        out.writeInt(53939);
        out.writeInt(this.expireTime);
        out.writeInt(48947);
        out.writeInt(this.submitTime);
        out.writeInt(13310);
        out.writeInt(this.categoryId);
        out.writeInt(46870);
        out.writeString(this.price);
        out.writeInt(8291);
        out.writeString(this.address);
        out.writeInt(33765);
        out.writeString(this.poiName);
        out.writeInt(-1);
    }
}
