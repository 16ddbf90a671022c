/*
 * Sends a login log as a GET request, carrying up to five device and user identifiers as query
 * parameters. The reply is decoded with UserLoginLogRes.DECODER.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;
import android.net.Uri.Builder;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.UserLoginLogRes;

public final class LoginlogBin extends BaseGetRequestBin {
    private final String apiUrl = "https://api.service.example/poi/paipai/user/loginlog.bin";
    private final Integer idempotency = Integer.valueOf(0);
    private final Integer signature = Integer.valueOf(0);

    public String deviceId;
    public String mac;
    public String uuid;
    public String adid;
    public String userId;

    public LoginlogBin() {
        this.protocolType = 1;
        this.decoder = UserLoginLogRes.DECODER;
        this.isFailOver = false;
        this.isFabricate = false;
        this.isSignature = false;
    }

    @Override
    protected String buildUrl() {
        // Each identifier is optional and is appended only when it is non-null, in the order
        // deviceId, mac, uuid, adid, userId. Uri.Builder encodes the values, so colons in a mac
        // string are percent-encoded. For example, only uuid "u1" gives an address ending in
        // ?uuid=u1.
        Builder builder = Uri.parse(apiUrl).buildUpon();
        if (deviceId != null) {
            builder.appendQueryParameter("deviceId", deviceId);
        }
        if (mac != null) {
            builder.appendQueryParameter("mac", mac);
        }
        if (uuid != null) {
            builder.appendQueryParameter("uuid", uuid);
        }
        if (adid != null) {
            builder.appendQueryParameter("adid", adid);
        }
        if (userId != null) {
            builder.appendQueryParameter("userId", userId);
        }
        return builder.toString();
    }
}
