/*
 * JSON-mapped reply carrying an invite code, a success flag that defaults to false, and a failure
 * reason.
 */
package com.sankuai.meituan.pai.model.datarequest.invite;

import com.sankuai.meituan.model.JsonBean;

@JsonBean
public class InviteCode {

	/**
	 * Read and written through getInviteCode and setInviteCode; null until set.
	 */
	private String code = null;
	private Boolean isResult = false;
	private String faultReason;

	public Boolean getResult() {
		return isResult;
	}

	public void setResult(Boolean isResult) {
		this.isResult = isResult;
	}

	public String getFaultReason() {
		return faultReason;
	}

	public void setFaultReason(String faultReason) {
		this.faultReason = faultReason;
	}

	public String getInviteCode() {
		return code;
	}

	public void setInviteCode(String code) {
		this.code = code;
	}

}
