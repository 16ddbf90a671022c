/*
 * Builds a GET request for a paged list of grade growth details, filtered by business type,
 * operation type and a start and end time. Callers fill in the public fields. The buildUrl
 * override then turns them into the request address, and the constructor sets
 * GradeGrowthDetailListRes.DECODER to read the reply.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;
import android.net.Uri.Builder;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.GradeGrowthDetailListRes;

public final class GradegrowthdetailBin extends BaseGetRequestBin {
    private final String apiUrl = "https://api.service.example/poi/paipai/gradegrowthdetail.bin";
    private final Integer idempotency = Integer.valueOf(0);
    private final Integer signature = Integer.valueOf(0);

    public Integer biztype;
    public String endtime;
    public Integer optype;
    public Integer pageno;
    public Integer pagesize;
    public String starttime;

    public GradegrowthdetailBin() {
        this.protocolType = 1;
        this.decoder = GradeGrowthDetailListRes.DECODER;
        this.isFailOver = false;
        this.isFabricate = false;
        this.isSignature = false;
    }

    @Override
    protected String buildUrl() {
        // Each non-null field adds one query parameter, in the order below, and null fields are
        // left out. For example, biztype=2 and pageno=1 with everything else null gives an address
        // ending in ?biztype=2&pageno=1. Uri.Builder percent-encodes every value, so starttime and
        // endtime may hold any text.
        Builder builder = Uri.parse(apiUrl).buildUpon();
        if (biztype != null) {
            builder.appendQueryParameter("biztype", biztype.toString());
        }
        if (optype != null) {
            builder.appendQueryParameter("optype", optype.toString());
        }
        if (starttime != null) {
            builder.appendQueryParameter("starttime", starttime);
        }
        if (endtime != null) {
            builder.appendQueryParameter("endtime", endtime);
        }
        if (pageno != null) {
            builder.appendQueryParameter("pageno", pageno.toString());
        }
        if (pagesize != null) {
            builder.appendQueryParameter("pagesize", pagesize.toString());
        }
        return builder.toString();
    }
}
