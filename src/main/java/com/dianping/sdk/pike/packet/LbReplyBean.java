/*
 * Reply that assigns a pike server, listing IPv4 and IPv6 address strings plus a single port;
 * success is always true from the base.
 */
package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 分配pike回包
 */
public class LbReplyBean extends BaseReplyBean {

    @SerializedName("v4")
    public List<String> ipv4Addresses;
    @SerializedName("v6")
    public List<String> ipv6Addresses;
    @SerializedName("p")
    public int port;

    @Override
    public int getType() {
        return 2;
    }

}
