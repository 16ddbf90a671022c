/*
 * Adds a list of other-app entries to the fields inherited from BaseRpcResult; the getter returns
 * the stored list itself, which may be null.
 */
package com.sankuai.meituan.model.datarequest.more;

import com.sankuai.meituan.model.JsonBean;
import com.sankuai.meituan.pai.model.datarequest.rpc.BaseRpcResult;

import java.util.List;

@JsonBean
public class OtherAppInfoResult extends BaseRpcResult {

    private List<OtherAppInfo> apps;

    public List<OtherAppInfo> getApps() {
        return apps;
    }

    public void setApps(List<OtherAppInfo> apps) {
        this.apps = apps;
    }

}
