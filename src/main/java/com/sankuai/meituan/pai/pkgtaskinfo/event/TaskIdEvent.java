package com.sankuai.meituan.pai.pkgtaskinfo.event;

/**
 * Posted on the event bus about a task of a task package. Made with the task's id it says the task
 * has been done; the package detail page also reads the other kinds: a task to redo, one that
 * failed, a refresh of the list, a filter picked (with its value), and, with no flag set, a task
 * booked (with its user task id, task id and fields).
 */
public class TaskIdEvent {

    private final long id;

    public boolean isFinish;
    public boolean isRedo;
    public boolean isError;
    public boolean isRefresh;
    public boolean isFilter;
    public String filter;
    public String userTaskId;
    public String taskId;
    public String fields;

    public TaskIdEvent(long id) {
        this.id = id;
        this.isFinish = true;
    }

    /** The filter of the package's list that was picked. */
    public static TaskIdEvent filter(String filter) {
        TaskIdEvent event = new TaskIdEvent(0);
        event.isFinish = false;
        event.isFilter = true;
        event.filter = filter;
        return event;
    }

    public long getId() {
        return id;
    }
}
