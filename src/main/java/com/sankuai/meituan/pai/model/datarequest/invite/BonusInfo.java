/*
 * JSON-mapped outcome of a bonus request: a success flag, a failure reason, and the new-user and
 * invite bonus amounts.
 */
package com.sankuai.meituan.pai.model.datarequest.invite;

import com.sankuai.meituan.model.JsonBean;

@JsonBean
public class BonusInfo {
	private Boolean result = false;
	private String faultReason = null;
	



	/**
	 * -1 means no amount was set. The defaults, result false with a null faultReason, apply until
	 * values are assigned.
	 */
	private int newUserBonus = -1;
	private int inviteBonus = -1;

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

	public int getNewUserBonus() {
		return newUserBonus;
	}

	public void setNewUserBonus(int newUserBonus) {
		this.newUserBonus = newUserBonus;
	}

	public int getInviteBonus() {
		return inviteBonus;
	}

	public void setInviteBonus(int inviteBonus) {
		this.inviteBonus = inviteBonus;
	}

	
}
