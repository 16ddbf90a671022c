/*
 * Holds one task record and converts it between an archive stream (decode), a DPObject
 * (toDPObject) and an Android Parcel (writeToParcel and CREATOR). The record is made of fields
 * inherited from NonSubmitDetail plus userTaskId and compsTemps. The Parcel and archive forms
 * share one integer key per field, such as 49051 for tag and 38018 for compsTemps. The nested
 * TaskTag and CompTemp values go through their own CREATOR, DECODER and DPObject conversions. The
 * constructors differ only in isPresent and in how the tag placeholder is built.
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

public class NonSubmitTaskDetail extends NonSubmitDetail {

    /**
     * UGC任务ID
     */
    @SerializedName("userTaskId")
    public int userTaskId;
    @SerializedName("compsTemps")
    public CompTemp[] compsTemps;

    public static final DecodingFactory<NonSubmitTaskDetail> DECODER = new DecodingFactory<NonSubmitTaskDetail>() {

        public NonSubmitTaskDetail[] createArray(
                int size) {
            return (new NonSubmitTaskDetail[size]);
        }


        public NonSubmitTaskDetail createInstance(int token) {
            // Token 24858 gives a present default whose tag is a TaskTag built with depth 0. Any
            // other token gives the same defaults with isPresent false.
            if (token == 24858) {
                return new NonSubmitTaskDetail();
            }
            return new NonSubmitTaskDetail(false);
        }
    };
    public static final Parcelable.Creator<NonSubmitTaskDetail> CREATOR = new Parcelable.Creator<NonSubmitTaskDetail>() {

        public NonSubmitTaskDetail createFromParcel(Parcel in) {
            // Begins from the no-arg defaults, so absent keys keep them. The keys may arrive in
            // any order, and the loop ends at the -1 terminator.
            NonSubmitTaskDetail obj = new NonSubmitTaskDetail();
            int flag;
            while ((flag = in.readInt()) != -1) {
                switch (flag) {
                    case 2633: {
                        obj.isPresent = (in.readInt() == 1);
                        break;
                    }
                    case 49051: {
                        // Reads back what writeParcelable stored for the tag, using a loader built
                        // for TaskTag.class.
                        TaskTag res = ((TaskTag) in.readParcelable((new SingleClassLoader(TaskTag.class))));
                        obj.tag = res;
                        break;
                    }
                    case 57453: {
                        obj.userId = in.readInt();
                        break;
                    }
                    case 25084: {
                        obj.isExpired = (in.readInt() == 1);
                        break;
                    }
                    case 53939: {
                        obj.expireTime = in.readInt();
                        break;
                    }
                    case 48947: {
                        obj.submitTime = in.readInt();
                        break;
                    }
                    case 13310: {
                        obj.categoryId = in.readInt();
                        break;
                    }
                    case 46870: {
                        obj.price = in.readString();
                        break;
                    }
                    case 8291: {
                        obj.address = in.readString();
                        break;
                    }
                    case 33765: {
                        obj.poiName = in.readString();
                        break;
                    }
                    case 38018: {
                        // The typed array is rebuilt with CompTemp.CREATOR, mirroring
                        // writeTypedArray in writeToParcel.
                        CompTemp[] res = in.createTypedArray(CompTemp.CREATOR);
                        obj.compsTemps = res;
                        break;
                    }
                    case 55972: {
                        obj.userTaskId = in.readInt();
                        break;
                    }
                }
            }
            return obj;
        }


        public NonSubmitTaskDetail[] newArray(int size) {
            return (new NonSubmitTaskDetail[size]);

        }
    };

    /**
     * price starts as the string "0" while address and poiName start empty, so a fresh task
     * carries price "0" rather than an empty string.
     */
    public NonSubmitTaskDetail() {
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
        this.compsTemps = new CompTemp[0];
        this.userTaskId = 0;
    }


    public NonSubmitTaskDetail(boolean isPresent, int depth) {
        // Worked example: depth 10 gives nextDepth 11 and a tag built as TaskTag(false, 11). Depth
        // 11 or more gives nextDepth 12 or more, so tag is set to null.
        int nextDepth = depth + 1;
        this.isPresent = isPresent;
        // nested placeholders stop at a fixed depth
        if (nextDepth < 12) {
            this.tag = new TaskTag(false, nextDepth);
        } else {
            this.tag = null;
        }
        this.userId = 0;
        this.isExpired = false;
        this.expireTime = 0;
        this.submitTime = 0;
        this.categoryId = 0;
        this.price = "0";
        this.address = "";
        this.poiName = "";
        this.compsTemps = new CompTemp[0];
        this.userTaskId = 0;
    }


    /**
     * Same values as the no-arg constructor except isPresent, which comes from the argument. The
     * tag is still a placeholder built with depth 0.
     */
    public NonSubmitTaskDetail(boolean isPresent) {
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
        this.compsTemps = new CompTemp[0];
        this.userTaskId = 0;
    }

    /**
     * Returns null for a null or empty input. Otherwise each non-null element maps to its DPObject
     * at the same index, and null elements stay null.
     */
    public static DPObject[] toDPObjectArray(NonSubmitTaskDetail[] array) {
        DPObject[] out = null;
        if ((array != null) && (array.length > 0)) {
            out = (new DPObject[array.length]);
            for (int i = 0, len = array.length; i < len; i++) {
                NonSubmitTaskDetail model = array[i];
                if (model != null) {
                    out[i] = model.toDPObject();
                } else {
                    out[i] = null;
                }
            }
        }
        return out;
    }

    public void decode(Unarchiver decoder)
            throws ArchiveException {
        // The switch lists keys in a different order from the parcel format, which does not matter
        // because each key is matched on its own. Unknown positive keys go to decoder.k(), and the
        // loop ends at the first non-positive key.
        int key = 0;
        do {
            key = decoder.l();
            if (key > 0) {
                switch (key) {
                    case 46870: {
                        this.price = decoder.i();
                        break;
                    }
                    case 57453: {
                        this.userId = decoder.e();
                        break;
                    }
                    case 49051: {
                        this.tag = decoder.a(TaskTag.DECODER);
                        break;
                    }
                    case 25084: {
                        this.isExpired = decoder.d();
                        break;
                    }
                    case 53939: {
                        this.expireTime = decoder.e();
                        break;
                    }
                    case 13310: {
                        this.categoryId = decoder.e();
                        break;
                    }
                    case 48947: {
                        this.submitTime = decoder.e();
                        break;
                    }
                    case 38018: {
                        this.compsTemps = decoder.c(CompTemp.DECODER);
                        break;
                    }
                    case 8291: {
                        this.address = decoder.i();
                        break;
                    }
                    case 33765: {
                        this.poiName = decoder.i();
                        break;
                    }
                    case 55972: {
                        this.userTaskId = decoder.e();
                        break;
                    }
                    case 2633: {
                        this.isPresent = decoder.d();
                        break;
                    }
                    default: {
                        decoder.k();
                        break;
                    }
                }
            }
        } while (key > 0);
    }


    /**
     * A tag whose isPresent is false is stored as null rather than as an object. compsTemps is
     * converted through CompTemp.toDPObjectArray.
     */
    public DPObject toDPObject() {
        return new DPObject("NonSubmitTaskDetail")

                .c().b("isPresent", isPresent).b("tag", tag.isPresent ? tag.toDPObject() : null)
                .b("userId", userId).b("isExpired", isExpired).b("expireTime", expireTime)
                .b("submitTime", submitTime).b("categoryId", categoryId).b("price", price)
                .b("address", address).b("poiName", poiName).b("compsTemps", CompTemp.toDPObjectArray(compsTemps)).b("userTaskId", userTaskId).a();
    }


    /**
     * The write order may differ from the decode switch, but each key must be followed by the type
     * CREATOR reads for it. For example, 53939 must be followed by an int and 46870 by a string.
     * The final -1 is what stops the reader.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);
        out.writeInt(49051);
        // writeParcelable stores the tag's class name along with its data. That is why CREATOR
        // reads it with readParcelable and a class loader instead of a typed creator.
        out.writeParcelable(this.tag, flags);
        out.writeInt(57453);
        out.writeInt(this.userId);
        out.writeInt(25084);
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
        out.writeInt(38018);
        // compsTemps goes out as a typed array without class names, so CREATOR must rebuild it
        // with CompTemp.CREATOR.
        out.writeTypedArray(this.compsTemps, flags);
        out.writeInt(55972);
        out.writeInt(this.userTaskId);
        out.writeInt(-1);
    }
}
