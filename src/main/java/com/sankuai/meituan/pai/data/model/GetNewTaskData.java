package com.sankuai.meituan.pai.data.model;

import com.sankuai.meituan.pai.model.BookingData;

/**
 * The booked task a row asks to open: the id the task page takes (the booking's refId), the
 * row's position and the booking, whose refType decides which page opens. The id is a long, as
 * the task page reads its "poi_id" extra.
 */
public class GetNewTaskData {
    private long id;
    private int pos;
    private BookingData mTask;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public BookingData getmTask() {
        return mTask;
    }

    public void setmTask(BookingData mTask) {
        this.mTask = mTask;
    }
}
