package com.sankuai.meituan.pai.data.model;

import com.sankuai.meituan.pai.model.BookingData;

/**
 * A booked task that a row hands to its listener when "做任务" is tapped: the task's id, the
 * booking itself and the row's position.
 */
public class GetNewTaskData {
    private int id;
    private BookingData mTask;
    private int pos;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public BookingData getmTask() {
        return mTask;
    }

    public void setmTask(BookingData mTask) {
        this.mTask = mTask;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }
}
