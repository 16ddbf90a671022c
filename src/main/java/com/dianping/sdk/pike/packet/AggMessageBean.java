/*
 * One aggregated message, with its id under key m and its content under key c.
 */
package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.SerializedName;

/**
 * Pike聚合消息
 */
public class AggMessageBean {

    @SerializedName("m")
    public String messageId;

    @SerializedName("c")
    public String content;

}
