/*
 * Result of a pay-bind close call: adds to BaseRpcResult one SignInfo read from the JSON key
 * closeinfo, which stays null when that key is missing.
 */
package com.sankuai.meituan.model.datarequest.quickpay;

import com.google.gson.annotations.SerializedName;
import com.sankuai.meituan.model.JsonBean;
import com.sankuai.meituan.pai.model.datarequest.rpc.BaseRpcResult;

@JsonBean
public class ClosePayBindResult extends BaseRpcResult {
    @SerializedName("closeinfo")
    private SignInfo signInfo;

    public SignInfo getSignInfo() {
        return signInfo;
    }

    public void setSignInfo(SignInfo signInfo) {
        this.signInfo = signInfo;
    }
}
