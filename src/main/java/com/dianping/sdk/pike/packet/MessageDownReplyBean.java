/*
 * Incoming message packet with an id, biz id, timestamp, byte content, offset and sender under
 * one-letter JSON keys; success is always true from the base.
 */
package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.SerializedName;

/**
 * Pike消息到达回包
 */
public class MessageDownReplyBean extends BaseReplyBean {

    @SerializedName("m")
    public String messageId;
    @SerializedName("b")
    public String bizId;
    @SerializedName("t")
    public long timestamp;
    @SerializedName("c")
    public byte[] content;
    @SerializedName("o")
    public long offset;
    @SerializedName("s")
    public String sender;

    @Override
    public int getType() {
        return 14;
    }

}
