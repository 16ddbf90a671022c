/*
 * Writes timestamped lines to a new file in the dppushlog folder under the external cache
 * directory, one file per instance named after its creation time.
 */
package com.dianping.base.push.pushservice.dp;

import android.content.Context;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ConnectionLog {
	private BufferedWriter writer;
	private String logPath;
	
	public ConnectionLog(Context context) throws IOException{
		// The mkdirs result is not checked. If the folder cannot be created, the FileWriter in
		// openLogFile throws IOException out of this constructor.
		File path = new File(context.getExternalCacheDir(), "dppushlog");
		if(!path.exists()){
			path.mkdirs();
		}
		
		this.openLogFile(path);
	}
	
	/**
	 * "HH" is the 24-hour field, and FileWriter truncates any existing file
	 * with the same name.
	 */
	private static String createFileName(){
		return new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.getDefault()).format(new Date()) + ".log";
	}
	
	public String getLogPath(){
		return logPath;
	}
	
	/**
	 * Sets logPath before opening, so getLogPath reports this file even when the writer fails to
	 * open.
	 */
	protected void openLogFile(File path) throws IOException{
		File file = new File(path, createFileName());
		logPath = file.getAbsolutePath();
		writer = new BufferedWriter(new FileWriter(file));
		this.writeLine("Opened log.");
	}
	
	/**
	 * Static, so every instance shares one formatter.
	 */
	private static final SimpleDateFormat timeFormat = new SimpleDateFormat("[HH:mm:ss] ", Locale.getDefault());
	public void writeLine(String line) throws IOException{
		writer.write(timeFormat.format(new Date()));
		writer.write(line);
		writer.write('\n');
		// Flushing after each line puts the line in the file before writeLine returns.
		writer.flush();
	}
	
	public void close() throws IOException{
		writer.close();
	}
}
