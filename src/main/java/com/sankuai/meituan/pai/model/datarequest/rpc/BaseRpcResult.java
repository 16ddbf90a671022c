/*
 * Base for RPC replies: success holds a status code, and isOk is true only when that code equals
 * OK (0).
 */
package com.sankuai.meituan.pai.model.datarequest.rpc;

import com.sankuai.meituan.model.JsonBean;

@JsonBean
public class BaseRpcResult {

    protected static final int OK = 0;
    protected static final int ERROR = 1;

    /**
     * Starts as ERROR, so a reply that never sets success reports not OK.
     */
    protected int success = ERROR;
    private String msg;

    public String getErrorMsg() {
        return msg;
    }

    public boolean isOk() {
        return success == OK;
    }

}
