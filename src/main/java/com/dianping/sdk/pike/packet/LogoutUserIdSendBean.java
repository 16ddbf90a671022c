/*
 * User-id logout request, sent as command pike_user_id_logout, carrying the app id and user id
 * under keys a and u.
 */
package com.dianping.sdk.pike.packet;

import com.dianping.sdk.pike.PikeCoreConfig;
import com.dianping.sdk.pike.PikeLogger;
import com.google.gson.annotations.SerializedName;

/**
 * 登出用户ID数据包
 */
public class LogoutUserIdSendBean extends BaseSendBean {

    @SerializedName("a")
    public int appId;
    @SerializedName("u")
    public String userId;

    /**
     * Each hook calls the base hook first, then logs the user id, or "hide" unless sensitive
     * logging is on; the app id is never logged.
     */
    @Override
    public void onSuccess() {
        super.onSuccess();
        PikeLogger.log(TAG, String.format("logout user id success, userId: %s.", PikeCoreConfig.isShowSensitiveLog() ? userId : "hide"));
    }

    @Override
    public void onFailure(int errCode) {
        super.onFailure(errCode);
        PikeLogger.log(TAG, String.format("logout user id failed, userId: %s, errCode %s.", PikeCoreConfig.isShowSensitiveLog() ? userId : "hide", errCode));
    }

    @Override
    public int getType() {
        return 9;
    }

    @Override
    public String getCommandName() {
        return "pike_user_id_logout";
    }

}
