/*
 * User-id login request, sent as command pike_user_id_login, carrying one user id under key u.
 */
package com.dianping.sdk.pike.packet;

import com.dianping.sdk.pike.PikeCoreConfig;
import com.dianping.sdk.pike.PikeLogger;
import com.google.gson.annotations.SerializedName;

/**
 * 用户ID登录数据包
 */
public class LoginUserIdSendBean extends BaseSendBean {

    @SerializedName("u")
    public String userId;

    /**
     * Runs the base hook first, then logs; the user id is shown only when sensitive logging is on
     * and is written as "hide" otherwise.
     */
    @Override
    public void onSuccess() {
        super.onSuccess();
        PikeLogger.log(TAG, String.format("login user id success, userId: %s.", PikeCoreConfig.isShowSensitiveLog() ? userId : "hide"));
    }

    /**
     * Same masking as onSuccess, with the error code added.
     */
    @Override
    public void onFailure(int errCode) {
        super.onFailure(errCode);
        PikeLogger.log(TAG, String.format("login user id failed, userId: %s, errCode %s.", PikeCoreConfig.isShowSensitiveLog() ? userId : "hide", errCode));
    }

    @Override
    public int getType() {
        return 25;
    }

    @Override
    public String getCommandName() {
        return "pike_user_id_login";
    }

}
