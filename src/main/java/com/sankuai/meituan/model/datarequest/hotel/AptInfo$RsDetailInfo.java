package com.sankuai.meituan.model.datarequest.hotel;

import com.sankuai.meituan.model.JsonBean;

@JsonBean
public class AptInfo$RsDetailInfo {
    private long rsModTime;
    final AptInfo owner;

    /**
     * Requires the enclosing AptInfo, stored in owner; there is no no-argument constructor.
     */
    public AptInfo$RsDetailInfo(AptInfo aptinfo) {
        super();
        this.owner = aptinfo;
    }

    public long getRsModTime() {
        return rsModTime;
    }

    public void setRsModTime(long rsModTime) {
        this.rsModTime = rsModTime;
    }
}
