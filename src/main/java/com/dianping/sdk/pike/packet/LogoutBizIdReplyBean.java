/*
 * Biz-id logout reply. Only status 1 is success, and isFailure stays false, so status 0 reads as
 * neither success nor failure.
 */
package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.SerializedName;

/**
 * 登出BizId回包
 */
public class LogoutBizIdReplyBean extends BaseReplyBean {

    public static final int STATUS_FAILURE = 0;
    public static final int STATUS_SUCCESS = 1;

    @SerializedName("s")
    public int status;
    @SerializedName("b")
    public String bizId;

    @Override
    public boolean isSuccess() {
        return status == STATUS_SUCCESS;
    }

    @Override
    public int getType() {
        return 24;
    }

}
