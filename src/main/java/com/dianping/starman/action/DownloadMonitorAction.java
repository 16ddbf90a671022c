/*
 * Reports a download's success, error or failure by id, with status codes, received length,
 * duration or the exception thrown.
 */
package com.dianping.starman.action;

public interface DownloadMonitorAction {
	void reportSuccess(String id,int statusCode,int isHit,int isSpdy,int recvLength,int duration);
	void reportError(String id,int errorType,int errorStatus,long recvLength,Throwable exception);
	void reportFailure(String id,int failureType,int errorStatus,long recvLength,Throwable exception);
}
