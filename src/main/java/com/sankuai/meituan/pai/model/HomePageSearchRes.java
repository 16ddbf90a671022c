/*
 * Carries a search response with two Task arrays, similarTaskList and accurateTaskList, alongside
 * the inherited isPresent, timestamp, msg and code. It converts the response between Gson JSON, an
 * Unarchiver stream, an Android Parcel and a DPObject. Each field has one integer tag shared by
 * the parcel and archive readers; the two lists use 10130 and 31971. Nested Task elements are
 * handled by Task's own CREATOR, DECODER and toDPObjectArray, so the two classes must agree on
 * Task's format. Both lists start as empty arrays.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class HomePageSearchRes extends PaipaiRes {

    public static final DecodingFactory<HomePageSearchRes> DECODER = new DecodingFactory<HomePageSearchRes>() {
        public HomePageSearchRes[] createArray (int size) {
            return (new HomePageSearchRes[size]);
        }

        public HomePageSearchRes createInstance (int type) {
            // Type 40938 gives a default instance with isPresent true; any other type gives
            // isPresent false with the same empty lists.
            return (type == 40938) ? new HomePageSearchRes() :  new HomePageSearchRes(false);
        }
    };

    @SerializedName("similarTaskList")
    public Task[] similarTaskList;

    @SerializedName("accurateTaskList")
    public Task[] accurateTaskList;

    public static final Parcelable.Creator<HomePageSearchRes> CREATOR = new Parcelable.Creator<HomePageSearchRes>() {
        public HomePageSearchRes createFromParcel (Parcel in) {
            // Reads tags until the -1 written last by writeToParcel. Both list tags are decoded
            // the same way through Task.CREATOR, so swapping the tag numbers would swap the lists.
            HomePageSearchRes obj = new HomePageSearchRes();
            while (true) {
                int i = in.readInt();
                if (i == -1)
                    return obj;
                switch (i) {
                case 2633:
                    obj.isPresent = in.readInt() == 1;
                    break;
                case 10130:
                    // If writeTypedArray was given null, this returns null and overwrites the
                    // empty default list.
                    obj.similarTaskList = in.createTypedArray(Task.CREATOR);
                    break;
                case 10847:
                    obj.timestamp = in.readLong();
                    break;
                case 31971:
                    obj.accurateTaskList = in.createTypedArray(Task.CREATOR);
                    break;
                case 42880:
                    obj.msg = in.readString();
                    break;
                case 44483:
                    obj.code = in.readInt();
                    break;
                }
            }
        }

        public HomePageSearchRes[] newArray (int size) {
            return (new HomePageSearchRes[size]);
        }
    };

    /**
     * A null or empty input gives null, not an empty array. Null entries stay null at the same
     * positions.
     */
    public static DPObject[] toDPObjectArray (HomePageSearchRes[] array) {
        DPObject[] dpObjectArray = null;
        if (array != null && array.length > 0) {
            dpObjectArray = new DPObject[array.length];
            int length = array.length;
            for (int i = 0; i < length; ++i) {
                if (array[i] != null) {
                    dpObjectArray[i] = array[i].toDPObject();
                } else {
                    dpObjectArray[i] = null;
                }
            };
        };
        return dpObjectArray;
    }

    /**
     * Loops while arc.l() returns a positive tag. Unlisted tags are passed to arc.k(), and fields
     * absent from the stream keep their constructor values.
     */
    public void decode (Unarchiver arc) throws ArchiveException {
        int i;
        while ((i = arc.l()) > 0) {
            switch (i) {
            case 2633:
                isPresent = arc.d();
                break;
            case 10130:
                // Each list is decoded through arc.c with Task.DECODER, which supplies the Task
                // instances for the elements.
                similarTaskList = arc.c(Task.DECODER);
                break;
            case 10847:
                timestamp = arc.f();
                break;
            case 31971:
                accurateTaskList = arc.c(Task.DECODER);
                break;
            case 42880:
                msg = arc.i();
                break;
            case 44483:
                code = arc.e();
                break;
            default:
                arc.k();
                break;
            }
        };
    }

    /**
     * Both lists default to zero-length arrays, so a response with no tasks can be iterated
     * without a null check.
     */
    public HomePageSearchRes() {
        isPresent = true;
        timestamp = 0L;
        msg = "";
        code = 0;
        similarTaskList = new Task[0];
        accurateTaskList = new Task[0];
    }

    public HomePageSearchRes(boolean isPresent) {
        this.isPresent = isPresent;
        timestamp = 0L;
        msg = "";
        code = 0;
        similarTaskList = new Task[0];
        accurateTaskList = new Task[0];
    }

    public HomePageSearchRes(boolean isPresent, int sizeCount) {
        this.isPresent = isPresent;
        timestamp = 0L;
        msg = "";
        code = 0;
        similarTaskList = new Task[0];
        accurateTaskList = new Task[0];
    }

    /**
     * Converts each Task list with Task.toDPObjectArray before storing it under its JSON key name,
     * next to the inherited fields.
     */
    public DPObject toDPObject() {
        return new DPObject("HomePageSearchRes").c().b("isPresent", isPresent).d("timestamp", timestamp).b("msg", msg).b("code", code).b("similarTaskList", Task.toDPObjectArray(similarTaskList)).b("accurateTaskList", Task.toDPObjectArray(accurateTaskList)).a();
    }

    /**
     * Writes the inherited fields first, then the two lists, each as its tag followed by a typed
     * array, and finishes with -1. flags are passed on to the Task elements.
     */
    public void writeToParcel (Parcel out, int flags) {
        out.writeInt(2633);
        out.writeInt(isPresent ? 1 : 0);
        out.writeInt(10847);
        out.writeLong(timestamp);
        out.writeInt(42880);
        out.writeString(msg);
        out.writeInt(44483);
        out.writeInt(code);
        out.writeInt(10130);
        out.writeTypedArray(similarTaskList, flags);
        out.writeInt(31971);
        out.writeTypedArray(accurateTaskList, flags);
        out.writeInt(-1);
    }
}
