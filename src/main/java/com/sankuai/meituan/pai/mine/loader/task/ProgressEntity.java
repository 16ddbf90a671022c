package com.sankuai.meituan.pai.mine.loader.task;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The upload progress of one task's photos, as ImageTaskManager keeps it and broadcasts a copy:
 * how many there are, how many went up and failed, and the task's state.
 */
public class ProgressEntity implements Parcelable {
    public static final Creator<ProgressEntity> CREATOR = new Creator<ProgressEntity>() {
        @Override
        public ProgressEntity createFromParcel(Parcel in) {
            return new ProgressEntity(in);
        }

        @Override
        public ProgressEntity[] newArray(int size) {
            return new ProgressEntity[size];
        }
    };
    public int state;
    public int totalCount;
    public int successCount;
    public int failCount;

    public ProgressEntity() {
    }

    protected ProgressEntity(Parcel in) {
        state = in.readInt();
        totalCount = in.readInt();
        successCount = in.readInt();
        failCount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(state);
        dest.writeInt(totalCount);
        dest.writeInt(successCount);
        dest.writeInt(failCount);
    }
}
