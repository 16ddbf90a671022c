/*
 * Records crashes to files under the app files directory and uploads them through CrashReporter,
 * keeping static state that init must set first. reportCrash asks the Strategy whether to report,
 * builds the JSON through ReportDataFactory, saves it for THROWABLE and JNI, then sends it and
 * deletes the main file once the upload succeeds. reportPendingCrashes resends whatever main files
 * survived a previous run. ANR reports are never written to disk; their JSON is sent directly with
 * no delete callback. The .bak files hold the readable detail text and are never deleted here.
 */
package com.dianping.crashreport;

import android.app.Application;
import android.util.Log;
import android.widget.Toast;

import com.dianping.codelog.NovaCodeLog;
import com.dianping.codelog.Utils.LogLog;
import com.dianping.crashreport.init.BaseCrashReportData;
import com.dianping.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONObject;

public class CrashReportManager {

	public static final String TAG = CrashReportManager.class.getSimpleName();
	public static File crashReportFile;
	public static File crashReportBackupFile;
	public static File jniCrashReportFile;
	public static File jniCrashReportBackupFile;
	public static long lastOomTime;
	private static Application application;
	private static BaseCrashReportData reportData;
	private static Strategy strategy;

	/**
	 * Cuts at the first newline when one exists, otherwise at 100 characters: "a\nb" gives "a"; a
	 * 250-char single line gives its first 100 chars; a 40-char line is returned whole.
	 */
	public static String truncateToLine(String reason) {
		//为了字数需要, 截取一部分数据
		int length = 100;
		if (reason.indexOf('\n') != -1) {// 有换行的情况
			length = reason.indexOf('\n');
		} else if (length >= reason.length()) {
			length = reason.length();
		}
		return reason.substring(0, length);
	}

	/**
	 * Requires init to have run, since strategy is dereferenced directly; a missing or empty file
	 * yields null or empty content, and send then starts no upload.
	 */
	public static void reportPendingCrashes() {
		if (strategy.isEnabled(CrashReporter.REPORT_THROWABLE)) {
			CrashReporter.send(CrashReporter.REPORT_THROWABLE, readReportFile(CrashReporter.REPORT_THROWABLE), new CrashReporter.ReportInterface() {
				@Override
				public void onSent() {
					// Only the main JSON file is removed after success; the .bak detail file
					// stays.
					deleteReport(CrashReporter.REPORT_THROWABLE);
				}
			});
		}
		if (strategy.isEnabled(CrashReporter.REPORT_JNI)) {
			CrashReporter.send(CrashReporter.REPORT_JNI, readReportFile(CrashReporter.REPORT_JNI), new CrashReporter.ReportInterface() {
				@Override
				public void onSent() {
					deleteReport(CrashReporter.REPORT_JNI);
				}
			});
		}
	}

	public static void reportCrash(final int reportType, String reason, final String threadName) {
		// Enabled is checked first, so a disabled type never touches the strategy's rate-limit
		// counters in shouldReport.
		if (!strategy.isEnabled(reportType) || !strategy.shouldReport(reportType, reportData.isDebug(), application)) return;
		// Only the report's reason field is truncated; buildReportText still receives the full
		// reason text.
		String truncatedReason = truncateToLine(reason);
		try {
			final JSONObject report = ReportDataFactory.createReport(reportType, reportData, threadName, truncatedReason);
			final String uuid = report.getString("uuid");
			//存储JSONObject到文件,方便下次启动补传
			saveReport(reportType, report, ReportDataFactory.buildReportText(reportData, report, reason));
			Log.i(TAG, "CrashUUID=" + uuid);

			//判断是否有异常文件需要上报
			if (hasPendingReport(reportType)) {
				// THROWABLE and JNI send the file contents just written, and deletion happens in
				// the callback on the sender thread only after a successful response.
				CrashReporter.send(reportType, reportType == CrashReporter.REPORT_ANR
						? report.toString() : readReportFile(reportType),
						reportType == CrashReporter.REPORT_ANR ? null : new CrashReporter.ReportInterface() {
							@Override
							public void onSent() {
								if (CrashReportManager.deleteReport(reportType)) {
									LogLog.logInfo(TAG, "------->删除文件成功");
								} else {
									LogLog.logInfo(TAG, "------->删除文件失败");
									NovaCodeLog.logError(CrashReportManager.class, "上传文件成功以后删除备份文件失败");
								}
							}
						});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Other types, such as ANR, leave both files null and nothing is written.
	 */
	private static void saveReport(int reportType, JSONObject report, String detail) {
		File reportFile = null;
		File reportDetailFile = null;
		if (reportType == CrashReporter.REPORT_THROWABLE) {
			reportFile = CrashReportManager.crashReportFile;
			reportDetailFile = CrashReportManager.crashReportBackupFile;
		} else if (reportType == CrashReporter.REPORT_JNI) {
			reportFile = CrashReportManager.jniCrashReportFile;
			reportDetailFile = CrashReportManager.jniCrashReportBackupFile;
		}
		if (reportType == CrashReporter.REPORT_THROWABLE || reportType == CrashReporter.REPORT_JNI) {
			FileUtils.writeFile(reportFile, report.toString());
			FileUtils.writeFile(reportDetailFile, detail);
		}

	}

	public static void init(Application app, BaseCrashReportData data) {
		init(app, data, new DefaultStrategy());
	}

	/**
	 * Paths are set only on the first call, because each block checks for null; later calls
	 * replace application, data and strategy but keep the files.
	 */
	public static void init(Application app, BaseCrashReportData data, Strategy s) {
		application = app;
		reportData = data;
		strategy = s;
		if (crashReportFile == null) {
			crashReportFile = new File(application.getFilesDir(), "crash_report");
			crashReportBackupFile = new File(application.getFilesDir(), "crash_report.bak");
			// An out_of_memory file in the same directory marks an earlier OOM; its modification
			// time is read and the file removed so it is seen once.
			File outOfMemoryFile = new File(crashReportFile.getParent(), "out_of_memory");
			if (outOfMemoryFile.exists()) {
				lastOomTime = outOfMemoryFile.lastModified();
				outOfMemoryFile.delete();
			}
			// The toast shows only in debug builds and only if the marker was modified less than
			// 10000 ms ago; lastOomTime is then reset to 0 either way.
			if (lastOomTime + 10000 > System.currentTimeMillis() && data.isDebug()) {
				Toast.makeText(app, "内存不足", Toast.LENGTH_LONG).show();
			}
			lastOomTime = 0;
		}
		if (jniCrashReportFile == null) {
			jniCrashReportFile = new File(application.getFilesDir(), "jni_crash_report");
			jniCrashReportBackupFile = new File(application.getFilesDir(), "jni_crash_report.bak");
		}
	}

	public static boolean hasPendingReport(int reportType) {
		if (reportType == CrashReporter.REPORT_THROWABLE) {
			return crashReportFile != null && crashReportFile.exists();
		} else if (reportType == CrashReporter.REPORT_JNI) {
			return jniCrashReportFile != null && jniCrashReportFile.exists();
			//ANR当前是即时获取,所以不需要重发
		} else if (reportType == CrashReporter.REPORT_ANR) {
			return true;
		}
		return false;
	}

	/**
	 * BACKUP_THROWABLE shares the value 3 with REPORT_ANR, so this chain resolves 3 to the
	 * throwable backup file; returns null when the file is absent or unreadable.
	 */
	public static String readReportFile(int reportType) {
		File file = null;
		if (reportType == CrashReporter.REPORT_THROWABLE) {
			file = crashReportFile;
		} else if (reportType == CrashReporter.REPORT_JNI) {
			file = jniCrashReportFile;
		} else if (reportType == CrashReporter.BACKUP_THROWABLE) {
			file = crashReportBackupFile;
		} else if (reportType == CrashReporter.BACKUP_JNI) {
			file = jniCrashReportBackupFile;
		}
		String content = null;
		if (file != null && file.exists()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				// Files reported as over 64000 available bytes return null, so such a report is
				// never sent and therefore never deleted by the send callback; the finally block
				// still closes the stream.
				if (fis.available() > 64000) {
					return null;
				}
				byte[] buffer = new byte[fis.available()];
				fis.read(buffer);
				content = new String(buffer);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return content;
	}

	/**
	 * Returns false for ANR and backup types, for an uninitialised file, or when File.delete
	 * fails.
	 */
	public static boolean deleteReport(int reportType) {
		boolean result = false;
		if (reportType == CrashReporter.REPORT_THROWABLE) {
			if (crashReportFile != null) {
				result = crashReportFile.delete();
			}
		} else if (reportType == CrashReporter.REPORT_JNI) {
			if (jniCrashReportFile != null) {
				result = jniCrashReportFile.delete();
			}
		}
		return result;
	}

}
