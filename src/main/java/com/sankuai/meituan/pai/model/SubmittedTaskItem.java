/*
 * Holds one submitted entry, made of string fields (link, status text and colour, comment, price,
 * submit time and place name) plus a nested TaskTag, and converts it between Parcel, archive and
 * DPObject forms. writeToParcel emits key/value pairs ended by -1, and CREATOR reads them back
 * into a default instance. DECODER creates instances and decode fills them from an Unarchiver.
 * toDPObject nests the tag only when the tag is marked present. SubmittedTask relies on this
 * class's CREATOR, DECODER and toDPObjectArray for its item array.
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

/**
 * Every value here is a String apart from the nested tag and the inherited isPresent flag,
 * including price, which holds its number as text.
 */
public class SubmittedTaskItem extends BasicModel {

    /**
     * Starts from the no-arg constructor, so a key absent from the parcel keeps its default; for
     * example, price stays "0" and tag stays the non-present TaskTag built there.
     */
    public static final Parcelable.Creator<SubmittedTaskItem> CREATOR = new Parcelable.Creator<SubmittedTaskItem>() {
        @Override
        public SubmittedTaskItem[] newArray(int size) {
            return new SubmittedTaskItem[size];
        }

        @Override
        public SubmittedTaskItem createFromParcel(Parcel source) {
            SubmittedTaskItem obj = new SubmittedTaskItem();
            // each value is preceded by its field key; -1 ends the record
            while (true) {
                int flag = source.readInt();
                if (flag == -1) {
                    break;
                }

                switch (flag) {
                    case 59800:
                        obj.linkUrl = source.readString();
                        break;
                    case 24517:
                        obj.statusColor = source.readString();
                        break;
                    case 55034:
                        obj.comment = source.readString();
                        break;
                    case 46870:
                        obj.price = source.readString();
                        break;
                    case 48947:
                        obj.submitTime = source.readString();
                        break;
                    case 1343:
                        obj.status = source.readString();
                        break;
                    case 33765:
                        obj.poiName = source.readString();
                        break;
                    case 49051:
                        // The tag was written with writeParcelable, which records the class before
                        // the data, so it is read back with readParcelable, using a class loader
                        // built from TaskTag.class to resolve that class.
                        obj.tag = source.readParcelable(new SingleClassLoader(TaskTag.class));
                        break;
                    case 2633:
                        // Only 1 reads back as true, matching the 1/0 written by writeToParcel.
                        obj.isPresent = source.readInt() == 1;
                        break;
                }
            }

            return obj;
        }
    };

    /**
     * Creates instances for archive decoding: type 29459 gives a present instance, and any other
     * type gives one with isPresent false.
     */
    public static final DecodingFactory<SubmittedTaskItem> DECODER = new DecodingFactory<SubmittedTaskItem>() {
        public SubmittedTaskItem[] createArray(int size) {
            return new SubmittedTaskItem[size];
        }

        public SubmittedTaskItem createInstance(int type) {
            return (type == 29459) ? new SubmittedTaskItem() : new SubmittedTaskItem(false);
        }
    };


    /**
     * 跳转url
     */
    @SerializedName("linkUrl")
    public String linkUrl;

    /**
     * 状态文字颜色
     */
    @SerializedName("statusColor")
    public String statusColor;

    /**
     * 审核意见
     */
    @SerializedName("comment")
    public String comment;

    /**
     * 任务价格
     */
    @SerializedName("price")
    public String price;

    /**
     * 交单时间
     */
    @SerializedName("submitTime")
    public String submitTime;

    /**
     * 任务状态
     */
    @SerializedName("status")
    public String status;

    /**
     * 地点名称
     */
    @SerializedName("poiName")
    public String poiName;

    /**
     * 任务标签
     */
    @SerializedName("tag")
    public TaskTag tag;


    /**
     * Same contract as the other toDPObjectArray helpers: a null or empty input yields null, and
     * null elements stay null at their index. SubmittedTask.toDPObject uses this for its list.
     */
    public static DPObject[] toDPObjectArray(SubmittedTaskItem[] arr) {

        DPObject[] result = null;
        if (arr != null && arr.length > 0) {
            result = new DPObject[arr.length];
            for (int i = 0, len = arr.length; i < len; i++) {
                if (arr[i] != null)
                    result[i] = arr[i].toDPObject();
                else
                    result[i] = null;
            }
        }
        return result;
    }

    /**
     * price defaults to "0", not to an empty string. tag gets a TaskTag built with false and 0, so
     * toDPObject passes the tag as null until a present tag is decoded or read from a parcel.
     */
    public SubmittedTaskItem() {
        this.isPresent = true;
        this.linkUrl = "";
        this.statusColor = "";
        this.comment = "";
        this.price = "0";
        this.submitTime = "";
        this.status = "";
        this.poiName = "";
        this.tag = new TaskTag(false, 0);
    }

    public SubmittedTaskItem(boolean isPresent) {
        this.isPresent = isPresent;
        this.linkUrl = "";
        this.statusColor = "";
        this.comment = "";
        this.price = "0";
        this.submitTime = "";
        this.status = "";
        this.poiName = "";
        this.tag = new TaskTag(false, 0);
    }

    /**
     * Here the int is used: a TaskTag built with flag + 1 is created only while flag + 1 is below
     * 12, and otherwise tag is null. For example, flag 0 gives TaskTag(false, 1), flag 10 gives
     * TaskTag(false, 11), and flag 11 gives null because 12 is not below 12.
     */
    public SubmittedTaskItem(boolean isPresent, int flag) {
        this.isPresent = isPresent;
        this.linkUrl = "";
        this.statusColor = "";
        this.comment = "";
        this.price = "0";
        this.submitTime = "";
        this.status = "";
        this.poiName = "";
        this.tag = flag + 1 < 12 ? new TaskTag(false, flag + 1) : null;
    }

    /**
     * Reads keys from decoder.l() until one is zero or less; a decoded tag replaces the default
     * one through TaskTag.DECODER.
     */
    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {

        while (true) {
            int flag = decoder.l();
            if (flag <= 0) {
                break;
            }

            switch (flag) {
                case 59800:
                    this.linkUrl = decoder.i();
                    break;
                case 24517:
                    this.statusColor = decoder.i();
                    break;
                case 55034:
                    this.comment = decoder.i();
                    break;
                case 46870:
                    this.price = decoder.i();
                    break;
                case 48947:
                    this.submitTime = decoder.i();
                    break;
                case 1343:
                    this.status = decoder.i();
                    break;
                case 33765:
                    this.poiName = decoder.i();
                    break;
                case 49051:
                    this.tag = decoder.a(TaskTag.DECODER);
                    break;
                case 2633:
                    this.isPresent = decoder.d();
                    break;

                // An unlisted key goes to decoder.k(), and the loop moves on to the next key.
                default:
                    decoder.k();
                    break;
            }
        }

    }

    /**
     * Reads tag.isPresent, so tag must be non-null when this is called. That holds after the
     * no-arg and one-argument constructors, but not after the two-argument constructor once flag +
     * 1 reaches 12. A tag that is not present is passed as null.
     */
    public DPObject toDPObject() {
        return new DPObject("SubmittedTaskItem")
                .c()
                .b("isPresent", this.isPresent)
                .b("linkUrl", this.linkUrl)
                .b("statusColor", this.statusColor)
                .b("comment", this.comment)
                .b("price", this.price)
                .b("submitTime", this.submitTime)
                .b("status", this.status)
                .b("poiName", this.poiName)
                .b("tag", this.tag.isPresent ? this.tag.toDPObject() : null)
                .a();
    }

    /**
     * The keys must match the cases in CREATOR one for one, and each value must be written with
     * the same type CREATOR reads for that key.
     */
    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeInt(2633);
        dest.writeInt(this.isPresent ? 1 : 0);

        dest.writeInt(59800);
        dest.writeString(this.linkUrl);

        dest.writeInt(24517);
        dest.writeString(this.statusColor);

        dest.writeInt(55034);
        dest.writeString(this.comment);

        dest.writeInt(46870);
        dest.writeString(this.price);

        dest.writeInt(48947);
        dest.writeString(this.submitTime);

        dest.writeInt(1343);
        dest.writeString(this.status);

        dest.writeInt(33765);
        dest.writeString(this.poiName);

        dest.writeInt(49051);
        // writeParcelable also handles a null tag, and it writes the class before the data, which
        // is why CREATOR uses readParcelable rather than TaskTag.CREATOR.
        dest.writeParcelable(this.tag, flag);

        // Terminates the record; CREATOR stops reading only at this -1.
        dest.writeInt(-1);
    }

}
