/*
 * Holds invitation task settings: a list of URLs and four integers for task period, task count,
 * task reward and first reward. Every constructor starts these at 30, 100, 500 and 100. DECODER
 * with decode, and CREATOR with writeToParcel, overwrite only the fields whose tags appear in the
 * input. toDPObject and toDPObjectArray convert to DPObject form. The parcel and archive readers
 * share tag numbers per field, for example 59602 for urls and 63390 for taskNum.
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

public class Invite extends BasicModel {

    public static final DecodingFactory<Invite> DECODER = new DecodingFactory<Invite>() {

        @Override
        public Invite[] createArray(int size) {
            return new Invite[size];
        }

        @Override
        public Invite createInstance(int type) {
            // Type 39422 yields a present default; any other type yields the same defaults with
            // isPresent false.
            return type == 39422 ? new Invite() : new Invite(false);
        }
    };
    public static final Parcelable.Creator<Invite> CREATOR = new Parcelable.Creator<Invite>() {

        @Override
        public Invite createFromParcel(Parcel parcel) {
            // Decoding begins from the no-argument defaults, so a parcel without tag 20063 leaves
            // taskReward at 500.
            Invite object = new Invite();
            while (true) {
                // Reads tags until -1, and each known tag reads exactly one value of its type. An
                // unknown tag reads nothing extra, so only the tags listed here keep the reader
                // aligned.
                int flag = parcel.readInt();
                if (flag == -1) {
                    return object;
                }
                switch (flag) {
                    case 2633:
                        object.isPresent = parcel.readInt() == 1;
                        break;
                    case 20063:
                        object.taskReward = parcel.readInt();
                        break;
                    case 44153:
                    	object.taskPeriod = parcel.readInt();
                        break;
                    case 59602:
                        // createStringArray reads back the array written by writeStringArray.
                        object.urls = parcel.createStringArray();
                        break;
                    case 63001:
                        object.firstReward = parcel.readInt();
                        break;
                    case 63390:
                        object.taskNum = parcel.readInt();
                    default:
                        break;
                }
            }
        }

        @Override
        public Invite[] newArray(int size) {
            return new Invite[size];
        }
    };
    //Urls
    @SerializedName("urls")
    public String[] urls;
    @SerializedName("taskPeriod")
    public int taskPeriod;
    @SerializedName("taskNum")
    public int taskNum;
    @SerializedName("taskReward")
    public int taskReward;
    //first reward
    @SerializedName("firstReward")
    public int firstReward;

    //default
    public Invite() {
        isPresent = true;
        urls = new String[0];
        taskPeriod = 30;
        taskNum = 100;
        taskReward = 500;
        firstReward = 100;
    }

    public Invite(boolean init) {
        isPresent = init;
        urls = new String[0];
        taskPeriod = 30;
        taskNum = 100;
        taskReward = 500;
        firstReward = 100;
    }

    /**
     * The level argument is incremented but does not affect any field, so the result matches
     * Invite(init).
     */
    public Invite(boolean init, int level) {
        level++;
        isPresent = init;
        urls = new String[0];
        taskPeriod = 30;
        taskNum = 100;
        taskReward = 500;
        firstReward = 100;
    }

    /**
     * Maps {x, null} to {x.toDPObject(), null}. A null or zero-length input returns null, not an
     * empty array.
     */
    public static DPObject[] toDPObjectArray(Invite[] objects) {
        if (objects != null && objects.length > 0) {
            DPObject[] dPObjects = new DPObject[objects.length];
            for (int i = 0; i < objects.length; i++) {
                if (objects[i] != null) {
                    dPObjects[i] = objects[i].toDPObject();
                } else {
                    dPObjects[i] = null;
                }
            }
            return dPObjects;
        }
        return null;
    }

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            // Stops at the first key from decoder.l() that is zero or negative. Each integer field
            // uses decoder.e(), urls uses decoder.q(), and an unknown key goes to decoder.k().
            int key = decoder.l();
            if (key <= 0) {
                return;
            }
            switch (key) {
                case 2633:
                    isPresent = decoder.d();
                    break;
                case 20063:
                	taskReward = decoder.e();
                    break;
                case 44153:
                	taskPeriod = decoder.e();
                    break;
                case 59602:
                    urls = decoder.q();
                    break;
                case 63001:
                	firstReward = decoder.e();
                    break;
                case 63390:
                	taskNum = decoder.e();
                    break;
                default:
                    decoder.k();
                    break;
            }
        }
    }

    public DPObject toDPObject() {
        // urls is passed through the a(...) call, while the boolean and integer fields go through
        // b(...).
        return new DPObject("Invite").c().b("isPresent", isPresent).a("urls", urls).b("taskPeriod", taskPeriod)
                .b("taskNum", taskNum).b("taskReward", taskReward).b("firstReward", firstReward).a();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes each tag ahead of its value and closes with -1, which createFromParcel relies on
        // to stop. The write order differs from the reader's case order, which does not matter
        // because reading is by tag.
        out.writeInt(2633);
        out.writeInt(isPresent ? 1 : 0);
        out.writeInt(59602);
        out.writeStringArray(urls);
        out.writeInt(44153);
        out.writeInt(taskPeriod);
        out.writeInt(63390);
        out.writeInt(taskNum);
        out.writeInt(20063);
        out.writeInt(taskReward);
        out.writeInt(63001);
        out.writeInt(firstReward);
        out.writeInt(-1);
    }
}
