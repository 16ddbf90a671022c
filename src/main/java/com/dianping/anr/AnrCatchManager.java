/*
 * Detects ANRs of the process named in init by watching the system ANR trace location, then
 * reports that process's stack. All work runs on one background HandlerThread. The constructor
 * posts a directory-selection message, and the public start, pause, resume and stop calls only
 * post messages, so they take effect in the order posted. On a trace event the handler polls
 * ActivityManager for this process's not-responding entry, picks the newest recent trace file,
 * extracts this process's section and passes the combined text to the Reporter. init supplies the
 * context, process name and reporter that this reporting path reads.
 */
package com.dianping.anr;

import android.app.ActivityManager;
import android.app.ActivityManager.ProcessErrorStateInfo;
import android.content.Context;
import android.os.Build;
import android.os.FileObserver;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.dianping.codelog.NovaCodeLog;
import com.dianping.core.Reporter;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AnrCatchManager {
	private static final String TAG = AnrCatchManager.class.getSimpleName(); 
	private static final String ANR_DIR = "/data/anr/";
	private static final String TRACES_FILE_PATH = "/data/anr/traces.txt";
	/**
	 * Message codes handled by THandler; MSG_ANALYZE_TRACE is protected because TraceFileObserver
	 * in the same package posts it.
	 */
	private static final int MSG_INIT_TRACE_DIR = 156;
	private static final int MSG_START_LISTENING = 157;
	private static final int MSG_STOP_LISTENING = 158;
	private static final int MSG_RESUME_LISTENING = 159;
	private static final int MSG_PAUSE_LISTENING = 160;
	protected static final int MSG_ANALYZE_TRACE = 155;

	private static final String TRACE_KEYWORD = "trace";
	private TraceFileObserver traceObserver = null;
	private HandlerThread handlerThread = null;
	private Handler handler = null;
	private Context context;
	/**
	 * Path given to the FileObserver, either the whole ANR directory or only traces.txt, set by
	 * initTraceDir before any start message is handled.
	 */
	private String traceDir = ANR_DIR;
	/**
	 * Read and written only inside handleMessage on the handler thread; it turns repeated start or
	 * stop requests into no-ops.
	 */
	private boolean isListening = false;
	protected String processName;
	private Reporter reporter;
	
    public AnrCatchManager() {
        super();
        // The thread's looper handles messages one at a time in posting order, so the directory
        // choice posted below runs before any listening request posted later.
        handlerThread = new HandlerThread("anr_catcher");
        handlerThread.start();
        handler = new THandler(handlerThread.getLooper());
     
        handler.obtainMessage(MSG_INIT_TRACE_DIR).sendToTarget();
    }
    
    /** 
     * 从ProcessErrorStateInfo中获取anr消息
     * @param pid
     * @param manager
     */
	private Map<String, String> getProcessErrorInfo(int pid,ActivityManager manager) {
    	  // Scans every entry from getProcessesInErrorState and keeps the one for pid in the
    	  // NOT_RESPONDING condition; if several match, the last overwrites the earlier values,
    	  // and a null list or no match gives an empty map.
    	  Map<String, String> map = new HashMap<String,String>();
          List<ProcessErrorStateInfo> errors = manager.getProcessesInErrorState();
          if (errors != null) {
              Iterator<ProcessErrorStateInfo> iter = errors.iterator();
              while (iter.hasNext()) {
                  ProcessErrorStateInfo info = iter.next();
                  if (pid == info.pid && info.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING) {
                      map.put("AnrMessage", info.longMsg);
                      map.put("reason", info.shortMsg);
                  }
              }
          }
          return map;
    }
    
    /**
     * Runs on the handler thread after a trace event and locates the trace file again by
     * modification time. A report is sent only when an error entry was found, a trace file changed
     * in the last five minutes is readable, and this process's section is non-empty; every other
     * outcome only logs an error.
     */
    private void reportAnr(String trace, String processName){
    	long start = System.currentTimeMillis();
    	// Blocks this thread for up to about ten seconds while waiting for the system to record
    	// the ANR entry.
    	Map<String, String> map = fetchProcessErrorInfo();
    	long end= System.currentTimeMillis();
    	Log.i(TAG, "---------->fetchAnrMessage的耗时是: "+ (end - start));
    	if(map.isEmpty()){
			NovaCodeLog.logError(AnrCatchManager.class,"Can not get ProcessErrorInfo In 10s");
		}else{
			String traceName = ReadFileUtil.findLatestTraceFile(ANR_DIR); // 获取最新修改的trace文件
			Log.i(TAG, "------>获取到的最新修改的trace文件是: "+traceName);
			
			if(traceName!= null && isTraceReadable(traceName)){
				start = System.currentTimeMillis();
				String trace_details = ReadFileUtil.extractProcessTrace(ANR_DIR + traceName, processName); // 根据cmd line过滤anr消息
				end= System.currentTimeMillis();
				Log.i(TAG, "---------->解析anr文件的耗时是: "+ (end - start));
				if("".equals(trace_details)){
					NovaCodeLog.logError(AnrCatchManager.class,"ANR caught, but trace file msg empty");
				}else{
					// Layout: short reason, blank line, long message, blank line, a header line,
					// then the extracted section.
					String message = map.get("reason")+ "\n\n"+ map.get("AnrMessage")+
							"\n\nDetail Process Stack: \n\n"+trace_details;
					reporter.reportCrash(null, message);
				}
			}else{
				NovaCodeLog.logError(AnrCatchManager.class, "trace is not available!");
			}
		}
    }

	/**
	 * The name must contain "trace", and the file under ANR_DIR must exist and be readable.
	 */
	private boolean isTraceReadable(String file) {
		String traceFile = ANR_DIR + file;
		File f = new File(traceFile);
		return traceFile.contains(TRACE_KEYWORD) && f.exists()  && f.canRead();
	}
    
    private class THandler extends Handler{
		public THandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ANALYZE_TRACE:
				// A non-String payload is dropped; a null payload still leads to a report, because
				// reportAnr finds the file itself.
				if (msg.obj != null && !(msg.obj instanceof String)) {
					break;
				}
				String file =  (msg.obj != null && msg.obj instanceof String) ? (String)msg.obj : null;
				reportAnr(file, processName);
				break;
			case MSG_INIT_TRACE_DIR:
				initTraceDir();
				break;
			case MSG_START_LISTENING:
				if(!isListening){
					isListening = true;
					startTraceWatch();
				}
				break;
			case MSG_STOP_LISTENING:
				if(isListening){
					isListening = false;
					stopTraceWatch();
				}
				break;
			// Resume and pause toggle the existing observer without changing isListening; any
			// exception is logged so the handler thread keeps running.
			case MSG_RESUME_LISTENING:
				try {
					traceObserver.startWatching();
				} catch (Exception e) {
					e.printStackTrace();
					NovaCodeLog.logError(AnrCatchManager.class,"处理anrcatcher重新开始监听失败");
				}
				break;
			case MSG_PAUSE_LISTENING:
				try {
					traceObserver.stopWatching();
				} catch (Exception e) {
					e.printStackTrace();
					NovaCodeLog.logError(AnrCatchManager.class, "处理anrcatcher重新暂停监听失败");
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
    	
    }
    
	/**
	 * Picks the watch target by API level. Level 23 and above watches only traces.txt. Levels 21
	 * and 22 watch the directory when /proc holds an entry starting with mtk_ (case-insensitive),
	 * and traces.txt otherwise. Older levels watch the directory. A null listing counts as having
	 * no such entry.
	 */
	private void initTraceDir() {
		if(Build.VERSION.SDK_INT>=23){
			traceDir = TRACES_FILE_PATH;
		}else{
			if(Build.VERSION.SDK_INT >= 21) {
				// 21 & 22: /proc/ 下有 mtk_ 开头的文件时监听整个目录，否则只监听traces.txt
				File proc_dir = new File("/proc/");
				File[] tmp =  proc_dir.listFiles(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String filename) {
						return  filename.toLowerCase().startsWith("mtk_");
					}
				});
				if(tmp != null && tmp.length > 0) {
					traceDir = ANR_DIR;
				} else {
					traceDir = TRACES_FILE_PATH;
				}
			}else {
				traceDir = ANR_DIR;
			}
		}
	}

    /**
     * Creates the observer only once, with the CLOSE_WRITE mask, so events fire after a writer
     * closes a file, and gives it this handler for posting MSG_ANALYZE_TRACE.
     */
    private boolean startTraceWatch() {
    	if(this.traceObserver == null){
    		this.traceObserver = new TraceFileObserver(this.traceDir, FileObserver.CLOSE_WRITE); 
    	}
    	traceObserver.setHandler(handler);
    	try {
            traceObserver.startWatching(); 
            return true;
		} catch (Exception e) {
		}
		return false;
    }
    
    /**
     * After the thread quits and handler is cleared, the public methods find no handler and only
     * log, so this instance cannot listen again.
     */
    private void stopTraceWatch() {
    	try {
    		traceObserver.stopWatching();
		} catch (Exception e) {
			//do nothing
		}finally{
			traceObserver = null;
		}
    	handlerThread.quit();
    	handlerThread = null;
    	handler = null;
    	context = null;
    }
    
    private Map<String, String> fetchProcessErrorInfo(){
    	long start = 0;
		final long duration = 100;
		// Polls every 100 ms, with start counting elapsed milliseconds: queries run at start 0,
		// 100, ..., 10000, which is 101 queries and about 10 s of sleep before an empty map is
		// returned.
		final long maxPollCount = 10*1000;// 最多等10s
		Map<String, String> map;
		try {
			int mypid = android.os.Process.myPid();
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			while (true) {
				map = getProcessErrorInfo(mypid, am);
				if(!map.isEmpty() || start >= maxPollCount) break;
				start += duration;
				Thread.sleep(duration);
			}
		} catch (Exception e) {
			e.printStackTrace();
			map = new HashMap<>();
		}
		return map;
    }
    
    /**
     * These plain fields are written on the caller's thread and read later on the handler thread
     * by reportAnr and fetchProcessErrorInfo.
     */
    public void init(Context context,String mainThreadName, Reporter reporter) {
		this.context = context;
		this.processName = mainThreadName;
		this.reporter = reporter;
	}
    
    /**
     * Each request method only posts a message and returns true, even when the handler is gone and
     * only an error is logged.
     */
    public boolean startListening() {
		if(handler != null){
			handler.obtainMessage(MSG_START_LISTENING).sendToTarget();
		}else{
			NovaCodeLog.logError(AnrCatchManager.class, "开启anr监听失败");
		}
    	return true;
	}
    
    public boolean resumeListening() {
		if(handler != null){
			handler.obtainMessage(MSG_RESUME_LISTENING).sendToTarget();
		}else{
			NovaCodeLog.logError(AnrCatchManager.class, "重新开启anr监听失败");
		}
    	return true;
	}
    
	public boolean pauseListening() {
		if(handler != null ){
			handler.obtainMessage(MSG_PAUSE_LISTENING).sendToTarget();
		}else{
			NovaCodeLog.logError(AnrCatchManager.class, "暂停anr监听失败");
		}
    	return true;
	}
	
	public void stopListening() {
		if(handler != null ){
			handler.obtainMessage(MSG_STOP_LISTENING).sendToTarget();
		}else{
			NovaCodeLog.logError(AnrCatchManager.class, "停止anr监听失败");
		}
	}
}
