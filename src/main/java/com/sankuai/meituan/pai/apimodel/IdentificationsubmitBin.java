/*
 * Submits identification data, namely a real name, an ID card number and a picture key, as a POST
 * request. buildParams lists the set fields as name and value pairs, buildUrl returns the endpoint
 * unchanged, and the reply is decoded as a PaipaiRes.
 */
package com.sankuai.meituan.pai.apimodel;

import com.dianping.apimodel.BasePostRequestBin;
import com.sankuai.meituan.pai.model.PaipaiRes;

import java.util.ArrayList;

public final class IdentificationsubmitBin extends BasePostRequestBin {
    private final String apiUrl = "https://api.service.example/poi/paipai/user/identificationsubmit.bin";
    private final Integer idempotency = Integer.valueOf(0);
    private final Integer signature = Integer.valueOf(0);

    public String realName;
    public String idCardNo;
    public String idCardPicKey;

    public IdentificationsubmitBin() {
        this.protocolType = 1;
        this.decoder = PaipaiRes.DECODER;
        this.isFailOver = false;
        this.isFabricate = false;
        this.isSignature = false;
    }

    @Override
    protected  String[] buildParams() {
        // The list alternates names and values, so its length is always even. A null field adds
        // neither its name nor its value. For example, realName "A" and idCardPicKey "k" with
        // idCardNo null give ["realName","A","idCardPicKey","k"]. With all three null the array is
        // empty.
        ArrayList<String> parms = new ArrayList<String>();
        if (realName != null) {
            parms.add("realName");
            parms.add(realName);
        }
        if (idCardNo != null) {
            parms.add("idCardNo");
            parms.add(idCardNo);
        }
        if (idCardPicKey != null) {
            parms.add("idCardPicKey");
            parms.add(idCardPicKey);
        }
        return parms.toArray(new String[parms.size()]);
    }

    @Override
    protected String buildUrl() {
        // The parameters come from buildParams, so the endpoint is returned with no query string.
        return apiUrl;
    }
}
