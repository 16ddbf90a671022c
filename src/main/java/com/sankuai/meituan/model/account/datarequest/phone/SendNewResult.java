/*
 * Two-step verification response that adds a SendNewData payload; success still comes from the
 * inherited check that status equals 0.
 */
package com.sankuai.meituan.model.account.datarequest.phone;

import com.sankuai.meituan.model.JsonBean;

@JsonBean
public class SendNewResult extends TwoStepVerificationResult {
    private SendNewData data;

    public SendNewData getData() {
        return data;
    }

    public void setData(SendNewData data) {
        this.data = data;
    }
}
