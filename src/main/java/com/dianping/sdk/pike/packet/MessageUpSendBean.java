/*
 * Outgoing message, sent as command pike_message_send, carrying the message id, biz id, alias and
 * byte content.
 */
package com.dianping.sdk.pike.packet;

import com.dianping.sdk.pike.PikeLogger;
import com.google.gson.annotations.SerializedName;

/**
 * Pike发送消息数据包
 */
public class MessageUpSendBean extends BaseSendBean {

    @SerializedName("m")
    public String messageId;
    @SerializedName("b")
    public String bizId;
    @SerializedName("a")
    public String alias;
    @SerializedName("c")
    public byte[] content;

    /**
     * Runs the base hook, then logs only the message id, so the alias and content never appear in
     * the log.
     */
    @Override
    public void onSuccess() {
        super.onSuccess();
        PikeLogger.log(TAG, String.format("send message success, messageId: %s.", messageId));
    }

    /**
     * Same as onSuccess, with the error code appended.
     */
    @Override
    public void onFailure(int errCode) {
        super.onFailure(errCode);
        PikeLogger.log(TAG, String.format("send message failed, messageId: %s, errCode %s.", messageId, errCode));
    }

    @Override
    public int getType() {
        return 15;
    }

    @Override
    public String getCommandName() {
        return "pike_message_send";
    }

}
