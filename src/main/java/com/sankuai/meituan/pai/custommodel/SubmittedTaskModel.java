/*
 * Bundles one month's submitted tasks with four counters: pending, pass, partial pass and unpass.
 * It is Parcelable so the bundle can travel in Intents or Bundles. The format is positional.
 * writeToParcel emits the month, then the four ints, then the task list, and the protected
 * constructor reads them back in exactly that order.
 */
package com.sankuai.meituan.pai.custommodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.sankuai.meituan.pai.model.SubmittedTaskItem;

import java.util.ArrayList;

public class SubmittedTaskModel implements Parcelable {
    public String month;
    public int pendingCount;
    public int passCount;
    public int partialPassCount;
    public int unpassCount;
    public ArrayList<SubmittedTaskItem> submittedTaskList;

    public SubmittedTaskModel() {
    }

    /**
     * Add, remove or reorder a field here and in writeToParcel together. Otherwise each later read
     * takes bytes meant for another field.
     */
    protected SubmittedTaskModel(Parcel in) {
        month = in.readString();
        pendingCount = in.readInt();
        passCount = in.readInt();
        partialPassCount = in.readInt();
        unpassCount = in.readInt();
        submittedTaskList = in.createTypedArrayList(SubmittedTaskItem.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(month);
        dest.writeInt(pendingCount);
        dest.writeInt(passCount);
        dest.writeInt(partialPassCount);
        dest.writeInt(unpassCount);
        dest.writeTypedList(submittedTaskList);
    }

    public static final Creator<SubmittedTaskModel> CREATOR = new Creator<SubmittedTaskModel>() {
        @Override
        public SubmittedTaskModel createFromParcel(Parcel in) {
            return new SubmittedTaskModel(in);
        }

        @Override
        public SubmittedTaskModel[] newArray(int size) {
            return new SubmittedTaskModel[size];
        }
    };
}
