/*
 * Describes a POST submission to the rawpoitasksubmit endpoint with ClaimPoiRes.DECODER as its
 * decoder. Six optional fields (three strings, two booleans and a long id) are flattened by
 * buildParams.
 */
package com.sankuai.meituan.pai.apimodel;

import com.dianping.apimodel.BasePostRequestBin;
import com.sankuai.meituan.pai.model.ClaimPoiRes;

import java.util.ArrayList;

public final class RawpoitasksubmitBin extends BasePostRequestBin {
    private final String apiUrl = "https://api.example/poi/paipai/task/rawpoitasksubmit.bin";
    public Boolean atOnce;
    /**
     * String fields go into the list unchanged, so any structure they carry is built by the
     * caller.
     */
    public String fields;
    public Boolean force;
    private final Integer idempotency = 0;
    public String sceneInfo;
    private final Integer signature = 0;
    public Long userTaskId;
    public String additionalInfo;

    public RawpoitasksubmitBin() {
        this.protocolType = 1;
        this.decoder = ClaimPoiRes.DECODER;
        this.isFailOver = false;
        this.isFabricate = false;
        this.isSignature = false;
    }

    @Override
    protected String[] buildParams() {
        // Each non-null field adds its name and then its value, in the fixed order sceneInfo,
        // fields, userTaskId, atOnce, force, additionalInfo, which differs from the declaration
        // order. Booleans print as "true" or "false". Example: userTaskId 9 and force false give
        // ["userTaskId","9","force","false"].
        ArrayList<String> list = new ArrayList<>();
        if (this.sceneInfo != null) {
            list.add("sceneInfo");
            list.add(this.sceneInfo);
        }
        if (this.fields != null) {
            list.add("fields");
            list.add(this.fields);
        }
        if (this.userTaskId != null) {
            list.add("userTaskId");
            list.add(this.userTaskId.toString());
        }
        if (this.atOnce != null) {
            list.add("atOnce");
            list.add(this.atOnce.toString());
        }
        if (this.force != null) {
            list.add("force");
            list.add(this.force.toString());
        }
        if (this.additionalInfo != null) {
            list.add("additionalInfo");
            list.add(this.additionalInfo);
        }
        return list.toArray(new String[list.size()]);
    }

    @Override
    protected String buildUrl() {
        return "https://api.example/poi/paipai/task/rawpoitasksubmit.bin";
    }
}
