/*
 * Reply to a sent message, echoing the message id and biz id with a status.
 */
package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.SerializedName;

/**
 * Pike发送消息回包
 */
public class MessageUpReplyBean extends BaseReplyBean {

    public static final int STATUS_FAILURE = 0;
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_DUPLICATE = 2;

    @SerializedName("m")
    public String messageId;
    @SerializedName("s")
    public int status;
    @SerializedName("b")
    public String bizId;

    /**
     * Only 1 is success; duplicate (2) and failure (0) both leave isSuccess false, and isFailure
     * stays false from the base.
     */
    @Override
    public boolean isSuccess() {
        return status == STATUS_SUCCESS;
    }

    @Override
    public int getType() {
        return 16;
    }

}
