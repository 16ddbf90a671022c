package com.sankuai.meituan.pai.network.api.model;

/**
 * One of the user's messages: its title, text and when it was sent (seconds since the epoch).
 */
public class MessageInfo {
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
}
