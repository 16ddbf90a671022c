/*
 * Result of a pay-bind status query: extends BaseRpcResult with a list of QuickPayBank entries
 * read from the JSON key quickinfo.
 */
package com.sankuai.meituan.model.datarequest.quickpay;

import com.google.gson.annotations.SerializedName;
import com.sankuai.meituan.model.JsonBean;
import com.sankuai.meituan.pai.model.datarequest.rpc.BaseRpcResult;

import java.util.List;

@JsonBean
public class QueryPayBindStatusResult extends BaseRpcResult {

    /**
     * Null, not an empty list, when quickinfo is absent from the response.
     */
    @SerializedName("quickinfo")
    private List<QuickPayBank> bankList;


    public List<QuickPayBank> getBankList() {
        return bankList;
    }

    public void setBankList(List<QuickPayBank> bankList) {
        this.bankList = bankList;
    }
}
