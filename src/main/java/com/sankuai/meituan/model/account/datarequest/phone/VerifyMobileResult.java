/*
 * Mobile verification response: sent starts at 1, isOk needs it to be 0, and getSentFlag returns
 * the raw code.
 */
package com.sankuai.meituan.model.account.datarequest.phone;

import com.sankuai.meituan.model.JsonBean;
import com.sankuai.meituan.pai.model.datarequest.rpc.BaseRpcResult;

@JsonBean
public class VerifyMobileResult extends BaseRpcResult {

    private int sent = 1;

    @Override
    public boolean isOk() {
        return sent == 0;
    }

    public int getSentFlag() {
        return sent;
    }
}
