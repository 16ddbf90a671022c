/*
 * Reply to an aggregated message send, keyed by message id with a three-way status.
 */
package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.SerializedName;

/**
 * Agg Message回包
 */
public class AggMessageReplyBean extends BaseReplyBean {

    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_FAILURE = -1;
    public static final int STATUS_PROCESSING = 1;

    @SerializedName("m")
    public String messageId;

    @SerializedName("s")
    public int status;

    /**
     * Processing (1) counts as success, so only -1 is failure, and any other value, such as 2, is
     * neither.
     */
    @Override
    public boolean isSuccess() {
        return status == STATUS_SUCCESS || status == STATUS_PROCESSING;
    }

    @Override
    public boolean isFailure() {
        return status == STATUS_FAILURE;
    }

    @Override
    public int getType() {
        return 28;
    }

}
