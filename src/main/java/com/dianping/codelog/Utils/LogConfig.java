/*
 * Compile-time defaults for caching, categories and uploading, read by ConfigChecker.
 */
package com.dianping.codelog.Utils;

/**
 * Holds the default configuration values for logging and uploading.
 */
public class LogConfig {
	protected static final String emptyString = "";
	protected static final String defaultUploadUrl = "https://collector.example/broker-service/applog";
	protected static final String normalCategory = "normal";
	protected static final String errorCategory = "error";
	/**
	 * 409600, which ConfigChecker splits into blockCount blocks of 204800.
	 */
	protected static final long maxCacheSize = 400 * 1024;
	protected static final int maxRows = 5000;
	protected static final int maxTotalRows = 10000;
	protected static final int batchSize = 50;
	protected static final int blockCount = 2;
	protected static final boolean uploadEnabled = true;
	protected static final boolean zipEnabled = true;
	protected static final boolean debugEnabled = true;
	protected static final boolean reportEnabled = true;
	/**
	 * final fixes only the reference. ConfigChecker.getLogLevels returns this array itself, so a
	 * write to an element changes it for every caller.
	 */
	protected static final int[] levels = { 0, 1 };
}
