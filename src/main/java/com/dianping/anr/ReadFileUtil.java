/*
 * Reads Android ANR trace files. findLatestTraceFile picks the newest file whose name contains
 * "trace" and that changed within five minutes. The two extractors then scan a file line by line
 * for the section whose cmd line matches a process name. One returns the whole section; the other
 * returns only the main-thread and lock-waiting blocks. Both delete the file after a match, and
 * both return an empty string when another process's cmd line appears first or when nothing
 * matches.
 */
package com.dianping.anr;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

/**
 * <p><b>ANR消息获取</b></p>
 */
public class ReadFileUtil {
    public final static String TAG = ReadFileUtil.class.getSimpleName();
	/**
     * 在/data/anr/下找到最新修改的trace文件
     *
     * @param directory
     * @return
     */
    public static String findLatestTraceFile(String directory) {
        File traceDir = new File(directory);
        String[] names = traceDir.list();
    	// When the directory cannot be listed, the default name traces.txt is returned without any
    	// age check.
    	if(names == null) {
    		return "traces.txt";
    	}
        
        File latest = null;
        long lastestModifiedTime = 0;
        for (int i = 0; i < names.length; i++) {
            if (!names[i].contains("trace"))
                continue;
            File file = new File(directory + '/' + names[i]);
            if (!file.isFile())
                continue;
            // Strictly greater, so among files with equal times the first one listed wins.
            if (file.lastModified() > lastestModifiedTime) {
            	lastestModifiedTime = file.lastModified();
                latest = file;
            }
        }
        // Age in whole minutes by integer division: a file changed 299 s ago gives 4 and is
        // returned, while one changed 300 s ago gives 5 and is rejected.
        long timeIn = (System.currentTimeMillis() - lastestModifiedTime) / (1000 * 60) ;
        if(latest == null) return null;
        if(timeIn >= 5){ // 只取5分钟内修改过的trace文件
        	return null;
        }
        return latest.getName();
    }
	
	/** 
	* 从anr文件找到主线程及等待锁的线程的堆栈
	  * @param tracePath
	  * @return
	  */
	 public static String parseMainThreadTrace(String tracePath, String processNme) {
		 StringBuilder result = new StringBuilder("");
		 StringBuilder stack = new StringBuilder("");
		 boolean isMainThreadblock = false;
		 boolean isEndofBlock = false;
		 File file = new File(tracePath);
		 BufferedReader reader = null;
		 boolean isCrashInTraceFile = false;
		 String trace_pid = "";
		 String cmd_line = "";
		 try {
			 reader = new BufferedReader(new FileReader(file));
			 String tempString = null;
	
			 while ((tempString = reader.readLine()) != null) {
	                
				 // Keeps the latest header line containing pid, which comes before the cmd line,
				 // so it can be appended at the end.
				 if (tempString.startsWith("----") && tempString.contains("pid")) {
					 trace_pid = tempString;
				 }
				 // Only the line is lowercased, not processNme, so the name must be lower case to
				 // match. A cmd line of any other process ends the scan with an empty result, even
				 // when it comes before the wanted section.
				 if (tempString.toLowerCase().contains("cmd line: ")
						 && !tempString.toLowerCase().contains("cmd line: " + processNme)) {
					 return "";
				 }
				 if (tempString.toLowerCase().contains("cmd line: " + processNme)) {
					 cmd_line = tempString;
					 isCrashInTraceFile = true;
				 }
				 if (!isCrashInTraceFile) continue; 
				 stack.append(tempString+"\n");
				 // A thread header line starts a new block; the block is kept if its header
				 // contains main or any of its lines contains "waiting to lock".
				 if (tempString.contains("prio=") && tempString.contains("tid=")) {
					 isEndofBlock = false;
					 if (tempString.contains("main")) {
						 isMainThreadblock = true;
					 }
				 }
				 if (tempString.contains("waiting to lock")) {
					 isMainThreadblock = true; // 等待锁的线程也保留
				 }
				 // A blank line closes the block: a kept block is appended with an extra newline,
				 // and the buffer is cleared either way, so the lines from the cmd line to the
				 // first blank line are dropped unless flagged.
				 if (tempString.trim().equals(""))
					 isEndofBlock = true;
				 if (isEndofBlock) {
					 if (isMainThreadblock){
						 result.append(stack+"\n");
					 }
					 isEndofBlock = false;
					 isMainThreadblock = false;
					 stack.delete(0, stack.length());
				 }
	            
				 // The end marker stops reading, so later sections are never examined.
				 if (tempString.startsWith("----") && tempString.contains("end")) {
					 break;
				 }
			 }
			 // The pid header and cmd line are appended after the stacks, with no newline between
			 // them.
			 if (isCrashInTraceFile) {
				 result.append(trace_pid);
				 result.append(cmd_line);
			 }
			 // After deletion a later findLatestTraceFile call no longer sees this file; a failed
			 // delete is only logged.
			 if (isCrashInTraceFile && file != null && file.exists()) {
				 if (file.delete()) {
					 Log.i(TAG, "-------->删除成功,anr的目标文件: " + file.getName());
				 } else {
					 Log.i(TAG, "-------->删除失败.anr的目标文件: " + file.getName());
				 }
			 }
		 } catch (Exception e) {
			 e.printStackTrace();
		 } finally {
			 if (reader != null) {
				 try {
					 reader.close();
				 } catch (Exception e1) {
				 }
			 }
		}
	    return result.toString();
	 } 
	 
    public static String stackTraceToString(Throwable ex) {
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        ex.printStackTrace(printWriter);
        return result.toString();
    }
	 /**
	  * Uses the same matching rules as parseMainThreadTrace but keeps every line from the cmd line
	  * through the end marker. The result is the last pid header, a newline, then those lines.
	  */
	 public static String extractProcessTrace(String tracePath, String processNme){
		 StringBuilder result = new StringBuilder("");
		 StringBuilder stack = new StringBuilder("");
		 File file = new File(tracePath);
		 BufferedReader reader = null;
		 boolean isCrashInTraceFile = false;
		 String trace_pid = "";
		 try {
			 reader = new BufferedReader(new FileReader(file));
			 String tempString = null;
			 while ((tempString = reader.readLine()) != null) {
				 if (tempString.startsWith("----") && tempString.contains("pid")) {
					 trace_pid = tempString;
				 }
				 if (tempString.toLowerCase().contains("cmd line: ")
						 && !tempString.toLowerCase().contains("cmd line: " + processNme)) {
					 return "";
				 }
				 if (tempString.toLowerCase().contains("cmd line: " + processNme)) {
					 isCrashInTraceFile = true;
				 }
				 if (!isCrashInTraceFile) continue;
				 stack.append(tempString);
				 stack.append("\n");
				 if (tempString.startsWith("----") && tempString.contains("end")) {
					 break;
				 }
			 }
			 if (isCrashInTraceFile) {
				 result.append(trace_pid);
				 result.append("\n");
				 result.append(stack);
			 }
			 if (isCrashInTraceFile && file != null && file.exists()) {
				 if (file.delete()) {
					 Log.i(TAG, "-------->删除成功,anr的目标文件: " + file.getName());
				 } else {
					 Log.i(TAG, "-------->删除失败.anr的目标文件: " + file.getName());
				 }
			 }
		 } catch (Exception e) {
			 // An error during reading leaves result empty, because result is only filled after
			 // the loop finishes.
			 e.printStackTrace();
		 } finally {
			 if (reader != null) {
				 try {
					 reader.close();
				 } catch (Exception e1) {
				 }
			 }
		 }
		 return result.toString();
	 }

}
