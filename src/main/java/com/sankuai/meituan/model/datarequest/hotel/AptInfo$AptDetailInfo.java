package com.sankuai.meituan.model.datarequest.hotel;

import com.sankuai.meituan.model.JsonBean;

@JsonBean
public class AptInfo$AptDetailInfo {
    private float aptSuccessRate;
    final AptInfo owner;

    /**
     * The enclosing AptInfo is required and kept in owner, so this class has no no-argument
     * constructor.
     */
    public AptInfo$AptDetailInfo(AptInfo aptinfo) {
        super();
        this.owner = aptinfo;
    }

    public float getAptSuccessRate() {
        return aptSuccessRate;
    }

    public void setAptSuccessRate(float aptSuccessRate) {
        this.aptSuccessRate = aptSuccessRate;
    }
}
