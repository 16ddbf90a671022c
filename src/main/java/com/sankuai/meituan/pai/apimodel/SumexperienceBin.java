/*
 * Requests an experience summary through GET, decoded as ExperienceSumRes. Two integer type codes
 * and an optional time range are each added to the query string only when they are non-null.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.ExperienceSumRes;

/**
 * 派派验收 经验汇总
 */
public final class SumexperienceBin extends BaseGetRequestBin {

    private final String apiUrl = "https://mapi.service.example/poi/paipai/sumexperience.bin";
    private final Integer idempotency = 0;
    private final Integer signature = 0;

    public SumexperienceBin() {
        protocolType = 1;
        decoder = ExperienceSumRes.DECODER;
        isFailOver = false;
        isFabricate = false;
        isSignature = false;
    }

    /**
     *  类型
     */
    public java.lang.Integer biztype;

    /**
     *  类型
     */
    public java.lang.Integer optype;

    /**
     *  可空
     */
    public java.lang.String starttime;

    /**
     *  可空
     */
    public java.lang.String endtime;

    @Override
    protected String buildUrl() {
        Uri.Builder builder = Uri.parse(apiUrl).buildUpon();
        // The order is fixed as biztype, optype, starttime, endtime. For example, biztype=1 and
        // optype=2 with no times gives "?biztype=1&optype=2", and the time range is then left to
        // the server. The time strings are sent in whatever format the caller chose, with no
        // parsing or checking here.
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
        return builder.toString();
    }
}
