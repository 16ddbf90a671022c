/*
 * Describes a POST submission to the taskmergesubmit endpoint, decoded with PaipaiRes.DECODER. The
 * caller sets any of nine optional fields, and buildParams flattens the non-null ones into
 * name/value pairs.
 */
package com.sankuai.meituan.pai.apimodel;

import com.dianping.apimodel.BasePostRequestBin;
import com.sankuai.meituan.pai.model.PaipaiRes;

import java.util.ArrayList;

public final class TaskmergesubmitBin extends BasePostRequestBin {
    private final String apiUrl = "https://api.example/poi/paipai/task/taskmergesubmit.bin";
    /**
     * Numeric and Boolean fields are converted with toString, while string fields go into the list
     * unchanged.
     */
    public String additionalInfo;
    public Boolean atOnce;
    public String fields;
    public Long poiId;
    private final Integer idempotency = 0;
    public String sceneInfo;
    private final Integer signature = 0;
    public String taskIds;
    public String serialId;
    public Long userTaskId;
    public Integer source;

    public TaskmergesubmitBin() {
        this.protocolType = 1;
        this.decoder = PaipaiRes.DECODER;
        this.isFailOver = false;
        this.isFabricate = false;
        this.isSignature = false;
    }

    @Override
    protected String[] buildParams() {
        // The list order is poiId, taskIds, atOnce, userTaskId, fields, sceneInfo, additionalInfo,
        // serialId, source, not the declaration order. Each pair is name then value, and null
        // fields contribute nothing.
        ArrayList<String> list = new ArrayList<>();
        if (this.poiId != null) {
            list.add("poiId");
            list.add(this.poiId.toString());
        }
        if (this.taskIds != null) {
            list.add("taskIds");
            list.add(this.taskIds);
        }
        if (this.atOnce != null) {
            list.add("atOnce");
            list.add(this.atOnce.toString());
        }
        if (this.userTaskId != null) {
            list.add("userTaskId");
            list.add(this.userTaskId.toString());
        }
        if (this.fields != null) {
            list.add("fields");
            list.add(this.fields);
        }
        if (this.sceneInfo != null) {
            list.add("sceneInfo");
            list.add(this.sceneInfo);
        }
        if (this.additionalInfo != null) {
            list.add("additionalInfo");
            list.add(this.additionalInfo);
        }
        if (this.serialId != null) {
            list.add("serialId");
            list.add(this.serialId);
        }
        if (this.source != null) {
            list.add("source");
            list.add(this.source.toString());
        }
        // Example: poiId 5, taskIds "1,2" and atOnce true give
        // ["poiId","5","taskIds","1,2","atOnce","true"], six entries for three set fields; with
        // nothing set the array is empty.
        return list.toArray(new String[list.size()]);
    }

    @Override
    protected String buildUrl() {
        return "https://api.example/poi/paipai/task/taskmergesubmit.bin";
    }
}
