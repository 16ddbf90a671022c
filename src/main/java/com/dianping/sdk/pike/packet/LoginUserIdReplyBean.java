/*
 * User-id login reply that echoes the user id. Only status 1 is success, and isFailure stays false
 * from the base.
 */
package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.SerializedName;

/**
 * 用户ID登录回包
 */
public class LoginUserIdReplyBean extends BaseReplyBean {

    public static final int STATUS_FAILURE = 0;
    public static final int STATUS_SUCCESS = 1;

    @SerializedName("s")
    public int status;

    @SerializedName("u")
    public String userId;

    @Override
    public boolean isSuccess() {
        return status == STATUS_SUCCESS;
    }

    @Override
    public int getType() {
        return 26;
    }

}
