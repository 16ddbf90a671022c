/*
 * Describes one download: its url, target directory and file name, request headers, limits and
 * flags, plus the status, timing and response code set while it runs. Builder checks the inputs,
 * derives the task key and the final and temporary file paths, and fills in defaults. start or
 * attachListener then hand the task to the shared dispatcher, and cancel asks the dispatcher to
 * detach it. The dispatcher groups tasks by their key and uses the status to refuse tasks that are
 * already running.
 */
package com.dianping.starman;

import android.text.TextUtils;

import com.dianping.starman.breakpoint.BreakPointCacheType;
import com.dianping.starman.listener.DownloadListener;
import com.dianping.starman.util.MD5Tool;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *<p>Title:DownloadTask</p>
 *<p>Description: the unit to download progress.</p>
 *
 */
public class DownloadTask {
	
	private int priority;
	private int maxRetry ;
	private int responseCode;
	private long contentLength;
	private boolean cancelAll;
	private boolean forceOverwrite;
	private boolean resumeEnabled;
	private boolean singleThread;
	private boolean reuseConnection;
	private String fileDirectory;
	private String fileName;
	private int timeout;
	private long sequence;
	private Object tag;
	private DownloadListener listener;
	private Map<String, List<String>> headers;
	/**
	 * Stays -1 until markStart runs when the dispatcher schedules the task.
	 */
	private long startTimeMillis = -1;
	/**
	 * Stays -1 until recordInterval runs; after that it holds milliseconds since markStart.
	 */
	private int interval = -1;
	private DOWNLOAD_TASK_STATUS status = DOWNLOAD_TASK_STATUS.NONE;
	private String taskKey;
	private String url;
	private DOWNLOAD_TASK_TYPE type;
	private String filePath;
	private String tempFilePath;
	private BreakPointCacheType cacheType;
	
	public enum DOWNLOAD_TASK_TYPE{
		PICTURE_STREAM,
		BIGFILE_STREAM,
		;
	}
	
	
	/**
	 * Defaults are: resume on, cancel-all and overwrite off, timeout 300, and priority and retry
	 * 0; type and cache type are chosen in build when left unset.
	 */
	public static class Builder{
		
		public static final boolean DEFAULT_FALSE_FLAG = false;
		
		private static final String TEMP_SUFFIX = "_temp";
		
		private static final boolean DEFAULT_TRUE_FLAG = true;
		private static final boolean DEFAULT_SINGLE_THREAD_FLAG = false;
		private static final boolean DEFAULT_REUSE_CONNECTION_FLAG = false;
		private static final int DEFAULT_TIMEOUT = 300;
		
		private boolean cancelAll = DEFAULT_FALSE_FLAG;
		private boolean forceOverwrite = DEFAULT_FALSE_FLAG;
		private boolean resumeEnabled = DEFAULT_TRUE_FLAG;
		private int priority;
		private int maxRetry;
		private String taskKey;
		private Map<String, List<String>> headers;
		private Object tag;
		private int timeout = DEFAULT_TIMEOUT;
		private boolean singleThread = DEFAULT_SINGLE_THREAD_FLAG;
		private boolean reuseConnection = DEFAULT_REUSE_CONNECTION_FLAG;
		private DOWNLOAD_TASK_TYPE type;
		private String filePath;
		private String tempFilePath;
		private BreakPointCacheType cacheType;
		
		private final String url;
		private String fileDirectory;// store directory
		private String fileName;

		long contentLength;
		
		/**
		 * Passes an empty name, so build names the file after the task key.
		 */
		public Builder(String url,String fileDirectory){
			this(url, fileDirectory, "");
		}
		
		public Builder(String url,String fileDirectory,String fileName){
			this.url = url;
			this.fileDirectory = fileDirectory;
			this.fileName = fileName;
		}
		
		
		/**
		 * Joins directory and name with the platform separator; directory "/sdcard/dl" and name
		 * "a.apk" give "/sdcard/dl/a.apk", and the temp variant gives "/sdcard/dl/a.apk_temp".
		 */
		private String buildFilePath(){
			StringBuilder sb = new StringBuilder(fileDirectory);
			sb.append(File.separator).append(fileName);
			return sb.toString();
		}
		
		private String buildTempFilePath(){
			StringBuilder sb = new StringBuilder(fileDirectory);
			sb.append(File.separator).append(fileName).append(TEMP_SUFFIX);
			return sb.toString();
		}
		
		public Builder setTimeout(int timeout) {
			this.timeout = timeout;
			return this;
		}

		public Builder setContentLength(long contentLength) {
			this.contentLength = contentLength;
			return this;
		}

		public Builder setType(DOWNLOAD_TASK_TYPE type) {
			this.type = type;
			return this;
		}
		
		public Builder setCacheType(BreakPointCacheType cacheType) {
			this.cacheType = cacheType;
			return this;
		}
		
		public Builder setTag(Object tag) {
			this.tag = tag;
			return this;
		}
		
		public Builder setFileName(String name){
			this.fileName = name;
			return this;
		}
		
		/**
		 * Merges into one map that is created on first use; a later call with the same header name
		 * replaces that name's value list.
		 */
		public Builder addHeaders(Map<String, List<String>> headers){
			if(this.headers == null){
				this.headers = new HashMap<String, List<String>>();
			}
			this.headers.putAll(headers);
			return this;
		}
		
		public Builder setSingleThread(boolean flag){
			this.singleThread = flag;
			return this;
		}
		
		
		public DownloadTask build(){
			
			// TextUtils.isEmpty is true for both null and "", so both are rejected with
			// NullPointerException.
			if(TextUtils.isEmpty(url)){
				throw new NullPointerException("url is null");
			}
			
			if(TextUtils.isEmpty(fileDirectory)){
				throw new NullPointerException("fileDirectory is null");
			}
			
			// The key is hashed before an empty file name is replaced, so tasks built without a
			// name for the same url and directory share one key and one file path, directory/key.
			StringBuilder keyBuilder = new StringBuilder(url).append(fileDirectory).append(fileName);
			taskKey = MD5Tool.md5(keyBuilder.toString());
			
			if(type == null){
				type = DOWNLOAD_TASK_TYPE.BIGFILE_STREAM;
			}
			
			if(TextUtils.isEmpty(fileName)){
				fileName = String.valueOf(taskKey);
			}
			
			filePath = buildFilePath();
			tempFilePath = buildTempFilePath();
			
			if(cacheType == null){
				cacheType = BreakPointCacheType.NORMAL;
			}
			
			return new DownloadTask(taskKey, url,headers, priority, maxRetry, 
					cancelAll, fileDirectory, tag, resumeEnabled, fileName,
					contentLength,forceOverwrite,type,timeout,singleThread,reuseConnection,filePath,tempFilePath,cacheType);
		}

		public Builder setMaxRetry(int maxRetry) {
			this.maxRetry = maxRetry;
			return this;
		}

		public Builder setResumeEnabled(boolean resumeEnabled) {
			this.resumeEnabled = resumeEnabled;
			return this;
		}

		public Builder setPriority(int priority) {
			this.priority = priority;
			return this;
		}

		public Builder setForceOverwrite(boolean forceOverwrite) {
			this.forceOverwrite = forceOverwrite;
			return this;
		}
		
		public Builder setReuseConnection(boolean reuseConnection) {
			this.reuseConnection = reuseConnection;
			return this;
		}
		
		public Builder setCancelAll(boolean cancelAll) {
			this.cancelAll = cancelAll;
			return this;
		}
	}
	
	public DownloadTask(String taskKey,String url,Map<String, List<String>> headers,int priority,int maxRetry,boolean cancelAll,
			String fileDirectory, Object tag,boolean resumeEnabled,String fileName,long contentLength,boolean forceOverwrite,
			DOWNLOAD_TASK_TYPE type,int timeout,boolean singleThread,boolean reuseConnection,String filePath,String tempFilePath,
			BreakPointCacheType cacheType){
		
		this.taskKey = taskKey;
		this.url = url;
		this.headers = headers;
		this.priority = priority;
		this.maxRetry = maxRetry;
		this.cancelAll = cancelAll;
		this.fileDirectory = fileDirectory;
		this.tag = tag;
		this.resumeEnabled = resumeEnabled;
		this.fileName = fileName;
		this.contentLength = contentLength;
		this.forceOverwrite = forceOverwrite;
		this.type =type;
		this.timeout =timeout;
		this.singleThread =singleThread;
		this.reuseConnection = reuseConnection;
		this.filePath = filePath;
		this.tempFilePath = tempFilePath;
		this.cacheType = cacheType;
	}

	public DOWNLOAD_TASK_TYPE getType() {
		return type;
	}
	
	public int getPriority() {
		return priority;
	}
	
	/**
	 * Needs a listener before dispatching; dispatching builds the shared DownloadCenter, which
	 * throws if no app context was set.
	 */
	public void start(){
		if(listener == null){
			throw new NullPointerException("DownloadListener is null");
		}
		DownloadCenter.getInstance().getDownloadDispatcher().dispatchTask(this);
	}
	
	public void cancel(){
		DownloadCenter.getInstance().getDownloadDispatcher().cancelTask(this);
	}
	
	public long getSequence() {
		return sequence;
	}
	
	void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}
	
	void setSequence(long sequence) {
		this.sequence = sequence;
	}

	
	void setStatus(DOWNLOAD_TASK_STATUS status) {
		this.status = status;
	}
	
	/**
	 * Dispatches right away, so a later start call is ignored while the task is still READY, START
	 * or PROCESS.
	 */
	public void attachListener(DownloadListener listener){
		this.listener = listener;
		DownloadCenter.getInstance().getDownloadDispatcher().dispatchTask(this);
	}
	
	void setFilePath(String filePath){
		this.filePath = filePath;
	}


	void markStart(){
		startTimeMillis = System.currentTimeMillis();
	}
	
	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Elapsed milliseconds since markStart, narrowed to int.
	 */
	void recordInterval(){
		interval = (int) (System.currentTimeMillis() - startTimeMillis);
	}
	
	int getInterval(){
		return interval;
	}
	
	public DownloadListener getListener() {
		return listener;
	}
	public int getResponseCode() {
		return responseCode;
	}

	/**
	 * FINISH, CANCEL and FAIL are terminal; NONE counts as neither finished nor running.
	 */
	public boolean isFinished(){
		return status == DOWNLOAD_TASK_STATUS.FINISH || status == DOWNLOAD_TASK_STATUS.CANCEL || status == DOWNLOAD_TASK_STATUS.FAIL;
	}
	
	public boolean isReuseConnection() {
		return reuseConnection;
	}
	
	public int getTimeout() {
		return timeout;
	}
	
	public boolean isSingleThread() {
		return singleThread;
	}
	
	public BreakPointCacheType getCacheType() {
		return cacheType;
	}
	
	public boolean isRunning(){
		return status == DOWNLOAD_TASK_STATUS.READY || status == DOWNLOAD_TASK_STATUS.START || status == DOWNLOAD_TASK_STATUS.PROCESS;
	}

	public boolean isCancelAll() {
		return cancelAll;
	}

	public long getContentLength() {
		return contentLength;
	}

	public String getFileDirectory() {
		return fileDirectory;
	}

	public String getFileName() {
		return fileName;
	}
	
	public Map<String, List<String>> getHeaders() {
		return headers;
	}
	
	public String getTaskKey() {
		return taskKey;
	}

	public boolean isForceOverwrite() {
		return forceOverwrite;
	}

	public String getUrl() {
		return url;
	}

	public int getMaxRetry() {
		return maxRetry;
	}
	
	public Object getTag() {
		return tag;
	}
	
	public DOWNLOAD_TASK_STATUS getStatus() {
		return status;
	}

	public boolean isResumeEnabled() {
		return resumeEnabled;
	}
	
	public String getFilePath() {
		return filePath;
	}
	
	public String getTempFilePath() {
		return tempFilePath;
	}
	
	/**
	 * Package-private, so only classes in this package can set statuses.
	 */
	enum DOWNLOAD_TASK_STATUS {
		NONE, READY,START,PROCESS,FINISH,CANCEL,FAIL;
	}
}
