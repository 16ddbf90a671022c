/*
 * Agg fetch request, sent as command pike_agg_pull, carrying the biz id, route, last time and
 * message id, a count, cursor, limit and version.
 */
package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.SerializedName;

/**
 * Agg Fetch 数据包
 */
public class AggFetchSendBean extends BaseSendBean {

    @SerializedName("b")
    public String bizId;

    @SerializedName("r")
    public String route;

    @SerializedName("lt")
    public long lastTime;

    @SerializedName("lm")
    public String lastMessageId;

    @SerializedName("c")
    public int count;

    @SerializedName("l")
    public String lastCursor;

    @SerializedName("lc")
    public int limit;

    @SerializedName("lvc")
    public int version;

    /**
     * Keeps the base no-op result hooks, so nothing is logged for this request.
     */
    @Override
    public int getType() {
        return 29;
    }

    @Override
    public String getCommandName() {
        return "pike_agg_pull";
    }

}
