/*
 * Response whose boolean status is returned directly by isOk, so it reads false until status is
 * set true.
 */
package com.sankuai.meituan.model.account.datarequest.phone;

import com.sankuai.meituan.model.JsonBean;
import com.sankuai.meituan.pai.model.datarequest.rpc.BaseRpcResult;

@JsonBean
public class CheckNeedVerifyResult extends BaseRpcResult {
    private boolean status;

    @Override
    public boolean isOk() {
        return status;
    }
}
