/*
 * Holds an address deletion response; deleted starts at 1, and isOk is true only when it is 0.
 */
package com.sankuai.meituan.model.account.datarequest.address;

import com.sankuai.meituan.model.JsonBean;
import com.sankuai.meituan.pai.model.datarequest.rpc.BaseRpcResult;

@JsonBean
public class DeleteAddressResult extends BaseRpcResult {
    private int deleted = 1;

    @Override
    public boolean isOk() {
        return deleted == 0;
    }
}
