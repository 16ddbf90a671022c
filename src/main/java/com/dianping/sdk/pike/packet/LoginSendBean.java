/*
 * Login request, sent as command pike_inner_login, bundling the app id, client id, version, login
 * id, language and user id with per-key maps of tags, aliases, message sequences and labels. Its
 * hooks log the whole JSON body, or "hide" when sensitive logging is off.
 */
package com.dianping.sdk.pike.packet;

import com.dianping.sdk.pike.PikeCoreConfig;
import com.dianping.sdk.pike.PikeLogger;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * 登录数据包
 */
public class LoginSendBean extends BaseSendBean {

    @SerializedName("a")
    public int appId;
    @SerializedName("c")
    public String clientId;
    @SerializedName("v")
    public String version;
    @SerializedName("lo")
    public String loginId;
    @SerializedName("la")
    public String language;
    @SerializedName("ts")
    public Map<String, List<String>> tags;
    @SerializedName("al")
    public Map<String, List<String>> aliases;
    @SerializedName("ms")
    public Map<String, Long> messageSeqs;
    @SerializedName("l")
    public Map<String, String> labels;
    @SerializedName("u")
    public String userId;
    /**
     * Final and set to 10 by the constructor, so every serialized login carries p = 10, and the
     * value cannot change after construction.
     */
    @SerializedName("p")
    public final int protocol;

    public LoginSendBean() {
        protocol = 10;
    }

    @Override
    public void onSuccess() {
        super.onSuccess();
        // toJson is called only when sensitive logging is on, so masked logs skip serialization.
        PikeLogger.log(TAG, String.format("inner login success, data: %s.", PikeCoreConfig.isShowSensitiveLog() ? toJson() : "hide"));
    }

    @Override
    public void onFailure(int errCode) {
        super.onFailure(errCode);
        PikeLogger.log(TAG, String.format("inner login failed, data: %s, errCode %s.", PikeCoreConfig.isShowSensitiveLog() ? toJson() : "hide", errCode));
    }

    @Override
    public int getType() {
        return 5;
    }

    @Override
    public String getCommandName() {
        return "pike_inner_login";
    }

}
