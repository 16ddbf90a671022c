/*
 * Submits a POI with its photos as a GET request whose data rides in the query string, decoded as
 * PaipaiRes. Failover is switched off for this submission.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.PaipaiRes;

/**
 *  提交poi 提交 poi
 */
public final class SubmitpoiBin extends BaseGetRequestBin {

    private final String apiUrl = "http://mapi.service.example/poi/paipai/poi/submitpoi.bin";
    private final Integer idempotency = 0;
    private final Integer signature = 0;

    public SubmitpoiBin() {
        protocolType = 1;
        decoder = PaipaiRes.DECODER;
        isFailOver = false;
        isFabricate = false;
        isSignature = false;
    }

    /**
     *  rawid
     *  
     */
    public java.lang.Integer rawid;

    /**
     *  图url
     *  
     */
    public java.lang.String photolist;

    @Override
    protected String buildUrl() {
        Uri.Builder builder = Uri.parse(apiUrl).buildUpon();
        // A null rawid drops only that key, so the request can go out with photos but no id.
        if (rawid != null) {
            builder.appendQueryParameter("rawid", rawid.toString());
        }
        // photolist is a single string, appended as given and percent-encoded by Uri.Builder, so
        // any list of URLs reaches this class already joined into one value. For example, rawid=7
        // gives "?rawid=7&photolist=...".
        if (photolist != null) {
            builder.appendQueryParameter("photolist", photolist);
        }
        return builder.toString();
    }
}
