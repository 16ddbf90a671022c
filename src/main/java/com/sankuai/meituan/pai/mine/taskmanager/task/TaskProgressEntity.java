/*
 * Parcelable snapshot of a task's progress: how many image upload jobs there are in total, how
 * many failed and how many succeeded, plus a numeric task state, a loaded flag and a message. The
 * Parcel constructor and writeToParcel must handle the fields in the same order, because Parcel
 * data carries no field names. describeTaskState turns the numeric state into a readable label.
 */
package com.sankuai.meituan.pai.mine.taskmanager.task;

import android.os.Parcel;
import android.os.Parcelable;

public class TaskProgressEntity implements Parcelable {

  public int totalImageUploadJobs;
  public int failedImageUploadJob;
  public int successImageUploadJob;

  public int taskState;
  public boolean isLoaded = false;
  public String msg = "";

  public TaskProgressEntity() {

  }

  /**
   * Reads fields in exactly the order writeToParcel writes them; reordering either side would
   * shift every later value into the wrong field.
   */
  public TaskProgressEntity(Parcel in) {
    totalImageUploadJobs = in.readInt();
    failedImageUploadJob = in.readInt();
    successImageUploadJob = in.readInt();
    taskState = in.readInt();
    // The boolean travels as one byte, and any nonzero byte reads back as true.
    isLoaded = in.readByte() != 0;
    msg = in.readString();
  }

  public static final Creator<TaskProgressEntity> CREATOR = new Creator<TaskProgressEntity>() {
    @Override
    public TaskProgressEntity createFromParcel(Parcel in) {
      return new TaskProgressEntity(in);
    }

    @Override
    public TaskProgressEntity[] newArray(int size) {
      return new TaskProgressEntity[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(totalImageUploadJobs);
    dest.writeInt(failedImageUploadJob);
    dest.writeInt(successImageUploadJob);
    dest.writeInt(taskState);
    dest.writeByte((byte) (isLoaded ? 1 : 0));
    dest.writeString(msg);
  }

  /**
   * Maps each known state code to a label that ends in a space; for example -100 gives
   * "TASK_STATE_LOST ", while an unlisted code such as 8 returns "Unknown". The argument must be
   * non-null, because its taskState is read directly.
   */
  public static String describeTaskState(TaskProgressEntity taskProgressEntity) {
    String msg = "Unknown";
    switch (taskProgressEntity.taskState) {
      case 0:
        msg = "TASK_STATE_PREPARE ";
        break;
      case 1:
        msg = "TASK_STATE_READY ";
        break;
      case 2:
        msg = "TASK_STATE_RUNNING ";
        break;
      case -100:
        msg = "TASK_STATE_LOST ";
        break;
      case 3:
        msg = "TASK_STATE_SUCCESS ";
        break;
      case 4:
        msg = "TASK_STATE_FAILURE ";
        break;
      case 5:
        msg = "TASK_SUBMIT_FAILURE ";
        break;
      case 6:
        msg = "TASK_STATE_PAUSE ";
        break;
      case 7:
        msg = "TASK_SUBMIT_SUCCESS ";
        break;
      case -101:
        msg = "TASK_OTHER_ERROR ";
        break;
      default:
        break;
    }
    return msg;
  }
}
