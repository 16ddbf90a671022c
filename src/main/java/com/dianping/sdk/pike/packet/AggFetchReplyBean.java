/*
 * Agg fetch reply carrying the biz id, route, messages and last-seen markers under short JSON
 * keys.
 */
package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.SerializedName;

import java.util.Collection;

/**
 * Agg Fetch 回包
 */
public class AggFetchReplyBean extends BaseReplyBean {
    @SerializedName("b")
    public String bizId;

    @SerializedName("r")
    public String route;

    @SerializedName("ms")
    public Collection<AggMessageBean> messages;

    @SerializedName("lt")
    public long lastTime;

    @SerializedName("lm")
    public String lastMessageId;

    @SerializedName("pt")
    public long publishTime;

    /**
     * This field and unreadCount carry no SerializedName, so Gson reads them under their own field
     * names.
     */
    public int messageCount;

    public int unreadCount;

    @Override
    public int getType() {
        return 30;
    }

}
