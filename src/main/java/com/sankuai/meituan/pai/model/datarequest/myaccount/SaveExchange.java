/*
 * Outcome of a save call: a success flag, an optional fault reason and a newReg flag, each with a
 * getter and setter.
 */
package com.sankuai.meituan.pai.model.datarequest.myaccount;

import com.sankuai.meituan.model.JsonBean;

@JsonBean
public class SaveExchange {
    /**
     * A new instance reads as a failed, non-new result with no reason, because both Boolean flags
     * start false and faultReason starts null; the setters can still put null into the Boolean
     * wrappers.
     */
    private Boolean result = false;
    private String  faultReason = null;
    private Boolean newReg = false;
    
    public String getFaultReason() {
        return faultReason;
    }
    public void setFaultReason(String faultReason) {
        this.faultReason = faultReason;
    }
	public Boolean getResult() {
		return result;
	}
	public void setResult(Boolean result) {
		this.result = result;
	}
	public void setNewReg(Boolean newReg) {
		this.newReg = newReg;
	}
	public Boolean getNewReg() {
		return newReg;
	}

}
