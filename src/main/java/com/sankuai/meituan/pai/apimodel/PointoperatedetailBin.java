/*
 * Builds an https GET request to the pointoperatedetail endpoint. Up to six optional filter and
 * paging values go into the query string, and the reply is decoded as PointDetailListRes. Any
 * field left null is omitted.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.PointDetailListRes;

public final class PointoperatedetailBin extends BaseGetRequestBin {

    private final String apiUrl = "https://api.backend.example/poi/paipai/pointoperatedetail.bin";

    private final Integer idempotency = 0;

    private final Integer signature = 0;

    public Integer biztype;

    public Integer optype;

    /**
     * starttime and endtime are Strings sent as given after query encoding, so their format is set
     * by the caller, not checked here.
     */
    public String starttime;

    public String endtime;

    /**
     * pageno and pagesize are sent only when set. This code does not check their range or whether
     * they are zero.
     */
    public Integer pageno;

    public Integer pagesize;

    public PointoperatedetailBin() {
        this.protocolType = 1;
        this.decoder = PointDetailListRes.DECODER;
        this.isFailOver = false;
        this.isFabricate = false;
        this.isSignature = false;
    }

    @Override
    protected String buildUrl() {
        // Parameters follow the order biztype, optype, starttime, endtime, pageno, pagesize. For
        // example, biztype = 1, pageno = 2 and pagesize = 20 give ?biztype=1&pageno=2&pagesize=20.
        Uri.Builder builder = Uri.parse(apiUrl).buildUpon();
        if (biztype != null) {
            builder.appendQueryParameter("biztype", this.biztype.toString());
        }
        if (optype != null) {
            builder.appendQueryParameter("optype", this.optype.toString());
        }
        if (starttime != null) {
            builder.appendQueryParameter("starttime", this.starttime);
        }
        if (endtime != null) {
            builder.appendQueryParameter("endtime", this.endtime);
        }
        if (pageno != null) {
            builder.appendQueryParameter("pageno", this.pageno.toString());
        }
        if (pagesize != null) {
            builder.appendQueryParameter("pagesize", this.pagesize.toString());
        }
        return builder.toString();
    }
}
