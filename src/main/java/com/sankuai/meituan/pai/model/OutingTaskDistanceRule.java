/*
 * Pairs an integer distanceLimit with an integer taskType and moves them between an Android
 * Parcel, an archive stream and a DPObject. Each field has a fixed integer tag used alike by
 * createFromParcel, decode and writeToParcel. The readers fill fields by tag, so field order in
 * the stream does not matter. Both values default to zero when their tag is absent.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.DPObject;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.dianping.model.BasicModel;
import com.google.gson.annotations.SerializedName;

public class OutingTaskDistanceRule extends BasicModel {

    public static final DecodingFactory<OutingTaskDistanceRule> DECODER = new DecodingFactory<OutingTaskDistanceRule>() {
        @Override
        public OutingTaskDistanceRule createInstance(int i) {
            // 17017 gives a present instance; any other value gives one with isPresent false and
            // zero values.
            return (i == 17017) ? new OutingTaskDistanceRule() : new OutingTaskDistanceRule(false);
        }

        @Override
        public OutingTaskDistanceRule[] createArray(int i) {
            return new OutingTaskDistanceRule[i];
        }

    };

    public static final Parcelable.Creator<OutingTaskDistanceRule> CREATOR = new Parcelable.Creator<OutingTaskDistanceRule>() {
        @Override
        public OutingTaskDistanceRule[] newArray(int size) {
            return new OutingTaskDistanceRule[size];
        }

        @Override
        public OutingTaskDistanceRule createFromParcel(Parcel source) {
            // Starts with isPresent true and both values zero; these remain for any tag that never
            // appears.
            OutingTaskDistanceRule outingTaskDistanceRule = new OutingTaskDistanceRule();
            while (true) {
                // Each int read here is a tag and the next read is its value. A tag written by
                // writeToParcel with no case here would leave its value to be read as the next
                // tag.
                int i = source.readInt();
                if (i == -1) {
                    return outingTaskDistanceRule;
                }
                switch (i) {
                    case(2514):
                        outingTaskDistanceRule.taskType = source.readInt();
                        break;
                    case(2633):
                        outingTaskDistanceRule.isPresent = source.readInt() == 1;
                        break;
                    case(56647):
                        outingTaskDistanceRule.distanceLimit = source.readInt();
                        break;
                }
            }
        }

    };

    @SerializedName("distanceLimit")
    public int distanceLimit;

    @SerializedName("taskType")
    public int taskType;

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            // Loops while decoder.l() returns a positive value; zero or less ends decoding.
            int i = decoder.l();
            if (i > 0) {
                switch (i) {
                    case(2514):
                        this.taskType = decoder.e();
                        break;
                    case(2633):
                        this.isPresent = decoder.d();
                        break;
                    case(56647):
                        this.distanceLimit = decoder.e();
                        break;
                    default:
                        // Values with no case go to decoder.k() before the loop continues.
                        decoder.k();
                        break;
                }
            } else {
                return;
            }
        }
    }

    // Each field is written as a tag followed by its value; -1 ends the record.
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The write order differs from the reader's case order; matching is by tag, so either
        // order works.
        parcel.writeInt(2633);
        parcel.writeInt(isPresent ? 1 : 0);
        parcel.writeInt(56647);
        parcel.writeInt(distanceLimit);
        parcel.writeInt(2514);
        parcel.writeInt(taskType);
        parcel.writeInt(-1);
    }

    public static DPObject[] toDPObjectArray(OutingTaskDistanceRule[] array) {
        // Null or empty input returns null. Null elements stay null in their slot: [r, null] gives
        // [r.toDPObject(), null].
        if (array == null || array.length <= 0) {
            return null;
        }
        DPObject[] dpObjects = new DPObject[array.length];
        int length = array.length;
        for (int i = 0; i < length; i++) {
            if (array[i] != null) {
                dpObjects[i] = array[i].toDPObject();
            } else {
                dpObjects[i] = null;
            }
        }
        return dpObjects;
    }

    public DPObject toDPObject() {
        // One named entry per field, under the class name, all through b().
        return new DPObject("OutingTaskDistanceRule").d()
                .b("isPresent", this.isPresent)
                .b("distanceLimit", distanceLimit)
                .b("taskType", taskType)
                .a();
    }

    /**
     * Zero is the value for both fields when the archive or parcel leaves them out.
     */
    public OutingTaskDistanceRule() {
        isPresent = true;
        distanceLimit = 0;
        taskType = 0;
    }

    public OutingTaskDistanceRule(boolean isPresent) {
        this.isPresent = isPresent;
        distanceLimit = 0;
        taskType = 0;
    }

    /**
     * Builds the same defaults as the one-argument form; the class has no nested model for a depth
     * to bound.
     */
    public OutingTaskDistanceRule(boolean isPresent, int depth) {
        this.isPresent = isPresent;
        distanceLimit = 0;
        taskType = 0;
    }

}
