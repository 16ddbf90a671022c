/*
 * Biz-id logout request, sent as command pike_biz_id_logout, whose hooks run the base hooks and
 * then log the biz id.
 */
package com.dianping.sdk.pike.packet;

import com.dianping.sdk.pike.PikeLogger;
import com.google.gson.annotations.SerializedName;

/**
 * 登出BizId数据包
 */
public class LogoutBizIdSendBean extends BaseSendBean {

    @SerializedName("b")
    public String bizId;

    /**
     * The biz id is logged unmasked, unlike the user ids in the login and logout beans.
     */
    @Override
    public void onSuccess() {
        super.onSuccess();
        PikeLogger.log(TAG, String.format("logout bizId success, bizId: %s.", bizId));
    }

    @Override
    public void onFailure(int errCode) {
        super.onFailure(errCode);
        PikeLogger.log(TAG, String.format("logout bizId failed, bizId: %s, errCode: %s.", bizId, errCode));
    }

    @Override
    public int getType() {
        return 23;
    }

    @Override
    public String getCommandName() {
        return "pike_biz_id_logout";
    }

}
