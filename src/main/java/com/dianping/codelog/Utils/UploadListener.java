package com.dianping.codelog.Utils;

/*
 * Classes wishing to be notified of the result of an upload must implement this interface.
 */
public interface UploadListener {
	/**
	 * Notified when an upload finishes successfully.
	 */
	void onUploadSuccess();
	
	/**
	 * Notified when an upload finishes with failure.
	 */
	void onUploadFailure();
}
