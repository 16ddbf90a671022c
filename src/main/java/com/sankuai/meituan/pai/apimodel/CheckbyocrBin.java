/*
 * Describes a POST request to the checkbyocr endpoint with OcrCheckRes.DECODER as its decoder.
 * Callers set checkType and imgUrls, and buildParams flattens them into a list of name/value
 * pairs.
 */
package com.sankuai.meituan.pai.apimodel;

import com.dianping.apimodel.BasePostRequestBin;
import com.sankuai.meituan.pai.model.OcrCheckRes;

import java.util.ArrayList;

public final class CheckbyocrBin extends BasePostRequestBin {
    private final String apiUrl = "https://api.example/poi/paipai/pub/checkbyocr.bin";
    public Integer checkType;
    public String imgUrls;
    private final Integer idempotency = 0;
    private final Integer signature = 0;

    public CheckbyocrBin() {
        this.protocolType = 1;
        this.decoder = OcrCheckRes.DECODER;
        this.isFailOver = false;
        this.isFabricate = false;
        this.isSignature = false;
    }

    @Override
    protected String[] buildParams() {
        // Pairs alternate name then value, and a null field is left out entirely. Example:
        // checkType 2 with imgUrls null gives ["checkType","2"], and both null give an empty
        // array.
        ArrayList<String> list = new ArrayList<>();
        if (this.checkType != null) {
            list.add("checkType");
            list.add(this.checkType.toString());
        }
        if (this.imgUrls != null) {
            list.add("imgUrls");
            list.add(this.imgUrls);
        }
        return list.toArray(new String[list.size()]);
    }

    @Override
    protected String buildUrl() {
        return "https://api.example/poi/paipai/pub/checkbyocr.bin";
    }
}
