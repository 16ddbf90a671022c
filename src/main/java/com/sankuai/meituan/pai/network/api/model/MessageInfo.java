package com.sankuai.meituan.pai.network.api.model;

import com.sankuai.meituan.pai.model.MsgNotification;

/**
 * One of the user's messages: its title, text and when it was sent (seconds since the epoch); in the
 * list also its id, the screen it opens (the notice's url; none: its detail page), whether it is read
 * (1) and whether it is selected.
 */
public class MessageInfo {
    /** The detail page's address (the manifest's filter of MessageDetailActivity: a guess, no file names it). */
    public static final String DETAIL_TARGET = "paidian://messagedetail";

    private long id;
    private String target;
    private int readStatus;
    private boolean selected;
    private String title;
    private String content;
    private long createTime;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public MessageInfo() {
    }

    public MessageInfo(MsgNotification notification) {
        id = notification.msgId;
        title = notification.title;
        content = notification.content;
        readStatus = notification.status;
        target = notification.url == null || notification.url.isEmpty() ? DETAIL_TARGET : notification.url;
    }

    public long getId() {
        return id;
    }

    public String getTarget() {
        return target;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
