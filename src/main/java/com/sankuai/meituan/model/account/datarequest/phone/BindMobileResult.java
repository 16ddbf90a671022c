/*
 * Mobile binding response: result starts at 1, and isOk is true only when it equals 0.
 */
package com.sankuai.meituan.model.account.datarequest.phone;

import com.sankuai.meituan.model.JsonBean;
import com.sankuai.meituan.pai.model.datarequest.rpc.BaseRpcResult;

@JsonBean
public class BindMobileResult extends BaseRpcResult {

    private int result = 1;

    @Override
    public boolean isOk() {
        return result == 0;
    }
}
