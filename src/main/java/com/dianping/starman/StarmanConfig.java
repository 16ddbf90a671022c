/*
 * Process-wide static settings for the downloader. The getters for thread counts, timeouts and
 * retries never return less than a fixed minimum, so unset or zero values fall back to that
 * minimum. The debug flag decides whether the monitor and the dispatcher log their details.
 */
package com.dianping.starman;

public class StarmanConfig {
	private static int pictureThreadsConfig;
	private static int bigFileThreadsConfig;
	private static int readTimeout;
	private static int connectTimeout;
	private static int retryCount;
	private static final int MIN_PICTURE_THREADS = 4;
	private static final int MIN_BIG_FILE_THREADS = 2;
	private static final int MIN_CONNECT_TIMEOUT = 60000;
	private static final int MIN_READ_TIMEOUT = 60000;//read time out can not be zero
	private static final int MIN_RETRY_COUNT = 3;
	private static boolean debugEnabled = false;
	private static boolean enabled = true;
	
	@Deprecated
	public static void setRetryCount(int retryCount){
		StarmanConfig.retryCount = retryCount;
	}
	
	public static boolean isEnabled(){
		return enabled;
	}
	
	/**
	 * For example, setPictureThreadCount(2) still yields 4, while setPictureThreadCount(8) yields
	 * 8.
	 */
	public static int getPictureThreadCount(){
		return pictureThreadsConfig >= MIN_PICTURE_THREADS?pictureThreadsConfig:MIN_PICTURE_THREADS;
	}
	
	public static void setPictureThreadCount(int count){
		pictureThreadsConfig = count;
	}
	
	public static void setDebugEnabled(boolean flag){
		debugEnabled = flag;
	}
	
	/**
	 * The dispatcher reads this once when it builds its pools, so it must be set before the first
	 * download to take effect.
	 */
	public static int getBigFileThreadCount(){
		return bigFileThreadsConfig >= MIN_BIG_FILE_THREADS?bigFileThreadsConfig:MIN_BIG_FILE_THREADS;
	}
	
	public static void setBigFileThreadCount(int count){
		bigFileThreadsConfig = count;
	}
	
	/**
	 * Returns 60000 when the value is unset, and raises any smaller value to 60000.
	 */
	public static int getConnectTimeout(){
		return connectTimeout >= MIN_CONNECT_TIMEOUT?connectTimeout:MIN_CONNECT_TIMEOUT;
	}
	
	public static int getReadTimeout(){
		return readTimeout >= MIN_READ_TIMEOUT?readTimeout:MIN_READ_TIMEOUT;
	}
	
	public static void setConnectTimeout(int timeout){
		StarmanConfig.connectTimeout = timeout;
	}
	
	public void setReadTimeout(int timeout){
		StarmanConfig.readTimeout = timeout;
	}
	
	/**
	 * Setting 1 still yields 3.
	 */
	public static int getRetryCount(){
		return retryCount >= MIN_RETRY_COUNT?retryCount:MIN_RETRY_COUNT;
	}
	
	public static boolean isDebugEnabled(){
		return debugEnabled;
	}

	public void setEnabled(boolean enabled){
		StarmanConfig.enabled = enabled;
	}	
}
