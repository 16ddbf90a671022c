/*
 * Builds the JSON report and its plain-text detail for a crash. createReport fills category, a
 * random uuid, app and device fields, thread and reason into the user-info object when one exists,
 * otherwise into a new one. buildReportText then renders every key as "key=value" lines, appends
 * the reason and schema history, and stores that text back into the same report under
 * crashContent. Both methods catch exceptions, so a failure yields a partly filled report or an
 * empty detail string rather than an error.
 */
package com.dianping.crashreport;

import android.os.Build;

import com.dianping.codelog.NovaCodeLog;
import com.dianping.crashreport.init.BaseCrashReportData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

public class ReportDataFactory {
	public static final String TAG = ReportDataFactory.class.getSimpleName();
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

	/**
	 * Any type other than ANR or JNI, including REPORT_THROWABLE, maps to "THROWABLE".
	 */
	private static String categoryName(int reportType) {
		String categoryName = "THROWABLE";
		if (reportType == CrashReporter.REPORT_ANR) {
			categoryName = "ANR";
		} else if (reportType == CrashReporter.REPORT_JNI) {
			categoryName = "JNI";
		}
		return categoryName;
	}

	/**
	 * The header lists the report's keys as they stand, so it must run after createReport;
	 * crashContent is added last and so does not appear in its own header.
	 */
	public static String buildReportText(BaseCrashReportData data, JSONObject report, String reason) {
		StringBuilder headerSb = new StringBuilder("");
		String detail = "";
		try {
			Iterator iterator = report.keys();
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				headerSb.append(key + "=" + report.getString(key) + "\n");
			}
			headerSb.append("\n");
			headerSb.append("\n");
			headerSb.append("\n");
			headerSb.append(reason);
			headerSb.append("\n");
			headerSb.append("\n");
			headerSb.append("Url Schema history full:\n");
			headerSb.append(data.getSchemas() + "\n");
			detail = headerSb.toString();
			// Mutates the report passed in, which is why the JSON saved afterwards by the caller
			// contains the detail.
			putCrashContent(report, detail);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return detail;
	}

	/**
	 * When getUserInfo returns an object, these fields are written into that same object,
	 * overwriting any existing keys of the same names.
	 */
	public static JSONObject createReport(int reportType, BaseCrashReportData data, String threadName, String reason) {
		JSONObject report;
		if (data.getUserInfo() == null) {
			report = new JSONObject();
		} else {
			report = data.getUserInfo();
		}
		try {
			report.put("category", categoryName(reportType));
			report.put("uuid", UUID.randomUUID().toString());
			report.put("appId", data.getAppId());
			report.put("debug", data.isDebug());
			report.put("crashTime", DATE_FORMAT.format(new Date(System.currentTimeMillis())));
			report.put("platVersion", Build.VERSION.RELEASE);
			report.put("os-build", Build.ID);
			report.put("deviceBrand", Build.BRAND);
			report.put("deviceModel", Build.MODEL);
			report.put("device-fingerprint", Build.FINGERPRINT);
			report.put("platform", "android");
			report.put("thread", threadName);
			report.put("reason", reason);
		} catch (Exception e) {
			e.printStackTrace();
			NovaCodeLog.logError(ReportDataFactory.class, "------>" + e.getMessage());
		}
		return report;
	}

	public static void putCrashContent(JSONObject report, String detail) {
		try {
			report.put("crashContent", detail);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
