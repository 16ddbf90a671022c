/*
 * Exposes the logging configuration held in LogConfig through a lazily created singleton and
 * static accessors. The cache-size methods are instance methods, so callers reach them through
 * getInstance().
 */
package com.dianping.codelog.Utils;

public class ConfigChecker {
	private ConfigChecker() {
	}

	public static ConfigChecker getInstance() {
		return CheckerHolder.instance;
	}

	/**
	 * The JVM initializes this holder only on the first getInstance() call, which creates exactly
	 * one instance without locking.
	 */
	private static final class CheckerHolder {
		static final ConfigChecker instance = new ConfigChecker();
	}

	private static final int configVersion = 1;

	public static String getUploadUrl(boolean forError) {
		if (forError) {
			return System.getProperty("codelog.upload.url", LogConfig.defaultUploadUrl);
		} else {
			return LogConfig.emptyString;
		}
	}

	public static boolean isUploadEnabled() {
		return LogConfig.uploadEnabled;
	}

	public static boolean isReportEnabled() {
		return LogConfig.reportEnabled;
	}

	public static boolean isDebugEnabled() {
		return LogConfig.debugEnabled;
	}

	public static int[] getLogLevels() {
		return LogConfig.levels;
	}

	public static String getErrorCategory() {
		return LogConfig.errorCategory;
	}

	public static String getNormalCategory() {
		return LogConfig.normalCategory;
	}

	public long getMaxCacheSize() {
		return LogConfig.maxCacheSize;
	}

	/**
	 * Integer division of the two LogConfig values: 400 * 1024 / 2 gives 204800.
	 */
	public long getBlockSize() {
		return getMaxCacheSize() / getBlockCount();
	}

	public int getBlockCount() {
		return LogConfig.blockCount;
	}

    private final static long sizeLimit = 40*1024;
    private final static int retryCount = 5;
}
