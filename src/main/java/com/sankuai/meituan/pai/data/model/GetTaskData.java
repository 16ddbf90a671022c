package com.sankuai.meituan.pai.data.model;

import com.sankuai.meituan.pai.model.Task;

/**
 * The task a list row asks to open: the id the task page takes (the row's poiId), the row's
 * position and the task itself.
 */
public class GetTaskData {
    private long id;
    private int pos;
    private Task mTask;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public void setmTask(Task mTask) {
        this.mTask = mTask;
    }
}
