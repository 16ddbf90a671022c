/*
 * Aggregated message request, sent as command pike_agg_msg_send, carrying the biz id, route,
 * aggregate key, message id, content and a priority. Its hooks run the base hooks, then log by
 * message id.
 */
package com.dianping.sdk.pike.packet;

import com.dianping.sdk.pike.PikeLogger;
import com.google.gson.annotations.SerializedName;

/**
 * Agg Message 数据包
 */
public class AggMessageSendBean extends BaseSendBean {

    @SerializedName("b")
    public String bizId;

    @SerializedName("r")
    public String route;

    @SerializedName("a")
    public String aggregateKey;

    @SerializedName("m")
    public String messageId;

    @SerializedName("c")
    public String content;

    /**
     * A byte, so the priority must fit in -128 to 127.
     */
    @SerializedName("p")
    public byte priority;

    @Override
    public void onSuccess() {
        super.onSuccess();
        PikeLogger.log(TAG, String.format("send agg message success, messageId: %s.", messageId));
    }

    /**
     * Unlike the alias and login beans, nothing is masked here: the message id is always written
     * to the log.
     */
    @Override
    public void onFailure(int errCode) {
        super.onFailure(errCode);
        PikeLogger.log(TAG, String.format("send agg message failed, messageId: %s, errCode %s.", messageId, errCode));
    }

    @Override
    public int getType() {
        return 27;
    }

    @Override
    public String getCommandName() {
        return "pike_agg_msg_send";
    }

}
