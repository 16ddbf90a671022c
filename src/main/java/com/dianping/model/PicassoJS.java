/*
 * Carries one script entry made of five strings, two string arrays and two flags besides
 * isPresent. Like the other models here, it converts among a Parcel, a DPObject and an Unarchiver
 * stream, with one shared tag per field. Picasso embeds arrays of it through CREATOR, factory and
 * toDPObjects. writeToParcel writes all ten pairs in a fixed order and ends with -1, while both
 * readers accept tags in any order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class PicassoJS extends BasicModel {
    public static final DecodingFactory<PicassoJS> factory = new DecodingFactory<PicassoJS>() {
        @Override
        public PicassoJS[] createArray(int length) {
            return new PicassoJS[length];
        }

        @Override
        public PicassoJS createInstance(int type) {
            // Type 33814 gives a present entry; any other value gives new PicassoJS(false).
            if (type == 33814) {
                return new PicassoJS();
            }
            return new PicassoJS(false);
        }
    };
    public static final Parcelable.Creator<PicassoJS> CREATOR = new PicassoJSCreator();
    @SerializedName("content")
    public String content;
    @SerializedName("contentList")
    public String[] contentList;
    /**
     * The only string field no constructor sets, so it stays null until parcel or archive tag
     * 37335 fills it; writeToParcel and toDPObject then pass that null on.
     */
    @SerializedName("extra")
    public String extra;
    @SerializedName("groups")
    public String[] groups;
    /**
     * A String field named hashCode; in Java it is separate from the inherited hashCode() method
     * and does not override it.
     */
    @SerializedName("hashcode")
    public String hashCode;
    @SerializedName("isPicassoUrlExist")
    public boolean isPicassoUrlExist;
    @SerializedName("name")
    public String name;
    @SerializedName("needloadjs")
    public boolean needloadjs;
    @SerializedName("picassoUrl")
    public String picassoUrl;

    static class PicassoJSCreator implements Parcelable.Creator<PicassoJS> {
        PicassoJSCreator() {
        }

        @Override
        public PicassoJS[] newArray(int size) {
            return new PicassoJS[size];
        }

        // Reads tag/value pairs until the -1 end marker.
        @Override
        public PicassoJS createFromParcel(Parcel parcel) {
            // Starts from the present default; absent tags keep "" or empty arrays, except extra,
            // which stays null.
            PicassoJS obj = new PicassoJS();
            while (true) {
                int i = parcel.readInt();
                if (i == -1) {
                    return obj;
                }
                switch (i) {
                    case 2633:
                        boolean present;
                        // Each of the three flags decodes as true only when the int is exactly 1.
                        if (parcel.readInt() == 1) {
                            present = true;
                        } else {
                            present = false;
                        }
                        obj.isPresent = present;
                        break;
                    case 3278:
                        obj.content = parcel.readString();
                        break;
                    case 16167:
                        obj.hashCode = parcel.readString();
                        break;
                    case 37335:
                        obj.extra = parcel.readString();
                        break;
                    case 28649:
                        obj.groups = parcel.createStringArray();
                        break;
                    case 31416:
                        obj.name = parcel.readString();
                        break;
                    case 40061:
                        obj.contentList = parcel.createStringArray();
                        break;
                    case 43564:
                        boolean needloadjs;
                        if (parcel.readInt() == 1) {
                            needloadjs = true;
                        } else {
                            needloadjs = false;
                        }
                        obj.needloadjs = needloadjs;
                        break;
                    case 49662:
                        obj.picassoUrl = parcel.readString();
                        break;
                    case 51521:
                        boolean urlExists;
                        if (parcel.readInt() == 1) {
                            urlExists = true;
                        } else {
                            urlExists = false;
                        }
                        obj.isPicassoUrlExist = urlExists;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Sets both arrays to zero length, four of the five strings to "" and both flags to false;
     * only isPresent comes from the argument.
     */
    public PicassoJS(boolean isPresent) {
        this.groups = new String[0];
        this.isPicassoUrlExist = false;
        this.needloadjs = false;
        this.contentList = new String[0];
        this.picassoUrl = "";
        this.content = "";
        this.hashCode = "";
        this.name = "";
        this.isPresent = isPresent;
    }

    public PicassoJS() {
        this.groups = new String[0];
        this.isPicassoUrlExist = false;
        this.needloadjs = false;
        this.contentList = new String[0];
        this.picassoUrl = "";
        this.content = "";
        this.hashCode = "";
        this.name = "";
        this.isPresent = true;
    }

    public PicassoJS(boolean isPresent, int i) {
        int next = i + 1;
        this.groups = new String[0];
        this.isPicassoUrlExist = false;
        this.needloadjs = false;
        this.contentList = new String[0];
        this.picassoUrl = "";
        this.content = "";
        this.hashCode = "";
        this.name = "";
        this.isPresent = isPresent;
    }

    /**
     * Used by Picasso.toDPObject for its script list; keeps positions and nulls, so [a, null]
     * becomes [a', null], and returns null for a null or empty array.
     */
    public static DPObject[] toDPObjects(PicassoJS[] picassoJSes) {
        if (picassoJSes == null || picassoJSes.length <= 0) {
            return null;
        }
        DPObject[] dataList = new DPObject[picassoJSes.length];
        int length = picassoJSes.length;
        for (int i = 0; i < length; i++) {
            if (picassoJSes[i] != null) {
                dataList[i] = picassoJSes[i].toDPObject();
            } else {
                dataList[i] = null;
            }
        }
        return dataList;
    }

    /**
     * Keys match the lower-case SerializedName values, including "hashcode" for the hashCode
     * field; extra is included even when it is null.
     */
    public DPObject toDPObject() {
        return new DPObject("PicassoJS").edit().putBoolean("isPresent", this.isPresent).putStringArray("groups", this.groups).putBoolean("isPicassoUrlExist", this.isPicassoUrlExist).putBoolean("needloadjs", this.needloadjs).putStringArray("contentList", this.contentList).putString("picassoUrl", this.picassoUrl).putString("content", this.content).putString("hashcode", this.hashCode).putString("extra", this.extra).putString("name", this.name).build();
    }

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        // Loops until readMemberHash gives 0 or less; a tag outside the ten listed goes to
        // skipAny, and the fields already read stay intact.
        while (true) {
            int i = decoder.readMemberHash();
            if (i > 0) {
                switch (i) {
                    case 2633:
                        this.isPresent = decoder.readBoolean();
                        break;
                    case 3278:
                        this.content = decoder.readString();
                        break;
                    case 16167:
                        this.hashCode = decoder.readString();
                        break;
                    case 37335:
                        this.extra = decoder.readString();
                        break;
                    case 28649:
                        this.groups = decoder.readStringArray();
                        break;
                    case 31416:
                        this.name = decoder.readString();
                        break;
                    case 40061:
                        // Replaces the empty default array with the whole array read from the
                        // stream.
                        this.contentList = decoder.readStringArray();
                        break;
                    case 43564:
                        this.needloadjs = decoder.readBoolean();
                        break;
                    case 49662:
                        this.picassoUrl = decoder.readString();
                        break;
                    case 51521:
                        this.isPicassoUrlExist = decoder.readBoolean();
                        break;
                    default:
                        decoder.skipAny();
                        break;
                }
            } else {
                return;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Starts at 1 and becomes 0 only when needloadjs is false; the other two flags use the
        // ternary form, giving the same 1/0 encoding.
        int i = 1;
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);
        out.writeInt(28649);
        out.writeStringArray(this.groups);
        out.writeInt(51521);
        out.writeInt(this.isPicassoUrlExist ? 1 : 0);
        out.writeInt(43564);
        if (!this.needloadjs) {
            i = 0;
        }
        out.writeInt(i);
        out.writeInt(40061);
        out.writeStringArray(this.contentList);
        out.writeInt(49662);
        out.writeString(this.picassoUrl);
        out.writeInt(3278);
        out.writeString(this.content);
        out.writeInt(16167);
        out.writeString(this.hashCode);
        out.writeInt(31416);
        out.writeString(this.name);
        out.writeInt(37335);
        // Written last before the end marker, and may be null when neither a reader nor a caller
        // has set it.
        out.writeString(this.extra);
        // End marker that stops the createFromParcel loop.
        out.writeInt(-1);
    }
}
