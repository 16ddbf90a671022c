/*
 * Request for a pike server, carrying the app id, client type and device id; it keeps the base
 * no-op hooks and the empty command name.
 */
package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.SerializedName;

/**
 * 分配pike数据包
 */
public class LbSendBean extends BaseSendBean {

    @SerializedName("a")
    public int appId;

    @SerializedName("c")
    public int clientType;

    @SerializedName("d")
    public String deviceId;

    @Override
    public int getType() {
        return 1;
    }

}
