/*
 * User-id logout reply with only a status; 1 is success, and the class defines no failure
 * constant.
 */
package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.SerializedName;

/**
 * 登出用户ID回包
 */
public class LogoutUserIdReplyBean extends BaseReplyBean {

    public static final int STATUS_SUCCESS = 1;

    @SerializedName("s")
    public int status;

    @Override
    public boolean isSuccess() {
        return status == STATUS_SUCCESS;
    }

    @Override
    public int getType() {
        return 10;
    }

}
