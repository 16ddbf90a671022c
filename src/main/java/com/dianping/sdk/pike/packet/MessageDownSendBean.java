/*
 * Acknowledgement for a received message, sent as command pike_ack_send and identified by message
 * id and biz id.
 */
package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.SerializedName;

/**
 * Pike消息到达数据包
 */
public class MessageDownSendBean extends BaseSendBean {

    /**
     * Values for status: none, ok or read. The field is a plain int, so it also accepts other
     * numbers.
     */
    public static final int ACK_NONE = 0;
    public static final int ACK_OK = 1;
    public static final int ACK_READ = 2;

    @SerializedName("m")
    public String messageId;
    @SerializedName("s")
    public int status;
    @SerializedName("b")
    public String bizId;

    @Override
    public int getType() {
        return 13;
    }

    @Override
    public String getCommandName() {
        return "pike_ack_send";
    }

}
