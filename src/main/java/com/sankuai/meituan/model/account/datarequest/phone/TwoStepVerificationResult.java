/*
 * Base two-step verification response: status starts at 1, and isOk is true only when it is 0.
 */
package com.sankuai.meituan.model.account.datarequest.phone;

import com.sankuai.meituan.model.JsonBean;
import com.sankuai.meituan.pai.model.datarequest.rpc.BaseRpcResult;

@JsonBean
public class TwoStepVerificationResult extends BaseRpcResult {
    private int status = 1;

    @Override
    public boolean isOk() {
        return status == 0;
    }
}
