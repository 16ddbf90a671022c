/*
 * Agg join reply whose status and join type drive the checks below.
 */
package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.SerializedName;

/**
 * Agg Join 回包
 */
public class AggJoinReplyBean extends BaseReplyBean {

    /**
     * Unlike the other replies here, success is 0 and failure is -1, so any other status, such as
     * 1, makes both isSuccess and isFailure false.
     */
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_FAILURE = -1;

    public static final int TYPE_NEW = 1;

    public static final int STATUS_OK = 0;

    @SerializedName("b")
    public String bizId;

    @SerializedName("r")
    public String route;

    @SerializedName("t")
    public int joinType;

    @SerializedName("s")
    public int status;

    @Override
    public boolean isSuccess() {
        return status == STATUS_SUCCESS;
    }

    @Override
    public boolean isFailure() {
        return status == STATUS_FAILURE;
    }

    /**
     * True only when joinType is exactly 1.
     */
    public boolean isNewMember() {
        return joinType == TYPE_NEW;
    }

    @Override
    public int getType() {
        return 32;
    }

}
