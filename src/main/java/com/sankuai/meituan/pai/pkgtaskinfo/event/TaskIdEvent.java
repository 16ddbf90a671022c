package com.sankuai.meituan.pai.pkgtaskinfo.event;

/**
 * Posted on the event bus when a task of a task package has been done, with the task's id.
 */
public class TaskIdEvent {

    private final long id;

    public TaskIdEvent(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
