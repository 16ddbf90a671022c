/*
 * Login reply with a status and a timestamp. Only status 1 counts as success, and isFailure stays
 * false from the base.
 */
package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.SerializedName;

/**
 * 登录回包
 */
public class LoginReplyBean extends BaseReplyBean {

    public static final int STATUS_FAILURE = 0;
    public static final int STATUS_SUCCESS = 1;

    @SerializedName("s")
    public int status;

    @SerializedName("t")
    public long timestamp;

    @Override
    public boolean isSuccess() {
        return status == STATUS_SUCCESS;
    }

    @Override
    public int getType() {
        return 6;
    }

}
