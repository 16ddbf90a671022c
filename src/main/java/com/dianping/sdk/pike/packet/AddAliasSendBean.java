/*
 * Add-alias request serialized under keys b and al. Its success and failure hooks run the base
 * hooks first, then log the outcome, with the alias shown as "hide" unless sensitive logging is
 * on.
 */
package com.dianping.sdk.pike.packet;

import com.dianping.sdk.pike.PikeCoreConfig;
import com.dianping.sdk.pike.PikeLogger;
import com.google.gson.annotations.SerializedName;

/**
 * 添加别名数据包
 */
public class AddAliasSendBean extends BaseSendBean {
    @SerializedName("b")
    public String bizId;
    @SerializedName("al")
    public String alias;

    @Override
    public void onSuccess() {
        super.onSuccess();
        PikeLogger.log(TAG, String.format("add alias success, bizId: %s, alias: %s.", bizId, PikeCoreConfig.isShowSensitiveLog() ? alias : "hide"));
    }

    /**
     * errCode is logged as given; nothing here checks its value.
     */
    @Override
    public void onFailure(int errCode) {
        super.onFailure(errCode);
        PikeLogger.log(TAG, String.format("add alias failed, bizId: %s, alias: %s, errCode: %s.", bizId, PikeCoreConfig.isShowSensitiveLog() ? alias : "hide", errCode));
    }

    @Override
    public int getType() {
        return 7;
    }

    @Override
    public String getCommandName() {
        return "pike_add_alias";
    }

}
