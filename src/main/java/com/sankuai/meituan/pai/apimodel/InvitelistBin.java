/*
 * Builds a paged GET request for the invitelist endpoint, decoded with InviteDataListRes.DECODER;
 * status, page and size are optional query filters.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.InviteDataListRes;

public final class InvitelistBin extends BaseGetRequestBin {
    private final String apiUrl = "https://api.example/poi/paipai/user/invitelist.bin";
    private final Integer idempotency = 0;
    public Integer page;
    public Integer size;
    public Integer status;
    private final Integer signature = 0;

    public InvitelistBin() {
        this.protocolType = 1;
        this.decoder = InviteDataListRes.DECODER;
        this.isFailOver = false;
        this.isFabricate = false;
        this.isSignature = false;
    }

    @Override
    protected String buildUrl() {
        // Parameters are appended in the order status, page, size, each only when non-null, and
        // Uri.Builder percent-encodes the values. Example: status 1, page null and size 20 give
        // "?status=1&size=20".
        android.net.Uri.Builder builder = Uri.parse("https://api.example/poi/paipai/user/invitelist.bin").buildUpon();
        if (this.status != null) {
            builder.appendQueryParameter("status", this.status.toString());
        }
        if (this.page != null) {
            builder.appendQueryParameter("page", this.page.toString());
        }
        if (this.size != null) {
            builder.appendQueryParameter("size", this.size.toString());
        }
        return builder.toString();
    }
}
