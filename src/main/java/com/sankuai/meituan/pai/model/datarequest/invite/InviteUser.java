/*
 * JSON-mapped reply telling whether the user is new, with a success flag and a failure reason.
 */
package com.sankuai.meituan.pai.model.datarequest.invite;

import com.sankuai.meituan.model.JsonBean;

@JsonBean
public class InviteUser {

	private Boolean newUser = false;
	private Boolean isResult = false;
	private String faultReason;
	
	
	/**
	 * Returns the boxed flag. It starts as false, so it is null only after an explicit
	 * setNewUser(null).
	 */
	public Boolean isNewUser() {
		return newUser;
	}

	public void setNewUser(Boolean newUser) {
		this.newUser = newUser;
	}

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
	
}
