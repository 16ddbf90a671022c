/*
 * Selects the expiry window that BreakPointModel.isExpired applies to a saved breakpoint.
 */
package com.dianping.starman.breakpoint;

public enum BreakPointCacheType {
	NORMAL,
	HOURLY,
	DAILY,
	MONTH,
	SERVICE
}
