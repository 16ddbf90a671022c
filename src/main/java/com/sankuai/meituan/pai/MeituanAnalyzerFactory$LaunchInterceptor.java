package com.sankuai.meituan.pai;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.google.inject.name.Named;
import com.meituan.android.common.analyse.AnalyseClient;
import com.meituan.android.common.analyse.mtanalyse.AppLifecycleListener;
import com.meituan.android.common.analyse.mtanalyse.dao.Event;
import com.meituan.android.common.analyse.mtanalyse.plugin.Interceptor;
import com.meituan.android.common.fingerprint.FingerprintManager;
import com.sankuai.meituan.model.PreferencesHelper;
import com.sankuai.meituan.pai.common.config.AppConstants;
import com.sankuai.meituan.pai.controller.CityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@Singleton
public class MeituanAnalyzerFactory$LaunchInterceptor implements Interceptor, AppLifecycleListener {

	private static final String KEY_LCH = "lch";
	private static final String KEY_MSID = "msid";
	private static final String KEY_PUSHID = "pushid";
	private static final String KEY_LAST_QUIT_TIME = "lastQuitTime";
	/**
	 * Example: quit at T, start again at T+29 min and the msid is kept; start at T+31 min and a
	 * new session begins.
	 */
	private static final long SESSION_VALIDITY = 1800000L; // 30 minutes

	private final ArrayList<SessionObserver> observers = new ArrayList<SessionObserver>();
	private final SharedPreferences statusPreferences;
	private final FingerprintManager fingerprintManager;
	private final Context context;
	private String msid;
	private long lastQuitTime;
	private final CityController cityController;

	@Inject
	public MeituanAnalyzerFactory$LaunchInterceptor(@Named("status") SharedPreferences preferences, FingerprintManager fingerprintManager, Context context,
			CityController cityController) {
		statusPreferences = preferences;
		this.fingerprintManager = fingerprintManager;
		// Restores the saved state. With lastQuitTime defaulting to 0, the first start after
		// install always counts as expired.
		AppConstants.pushId = statusPreferences.getString(KEY_PUSHID, "");
		AppConstants.lch = statusPreferences.getString(KEY_LCH, "group");
		msid = statusPreferences.getString(KEY_MSID, "");
		lastQuitTime = statusPreferences.getLong(KEY_LAST_QUIT_TIME, 0);
		this.cityController = cityController;
		this.context = context;
	}

	/**
	 * Adding an observer twice has no effect.
	 */
	public void register(SessionObserver observer) {
		synchronized (observers) {
			if (!observers.contains(observer)) {
				observers.add(observer);
			}
		}
	}

	public void unregister(SessionObserver observer) {
		// A null observer is ignored.
		if (observer != null) {
			synchronized (observers) {
				int index = observers.indexOf(observer);
				if (index != -1) {
					observers.remove(index);
				}
			}
		}
	}

	/**
	 * Observers run while the lock is held. They must not register or unregister from
	 * onSessionChanged, or the list changes during iteration.
	 */
	private void notifySessionChanged() {
		synchronized (observers) {
			for (SessionObserver o : observers) {
				o.onSessionChanged();
			}
		}
	}

	public final String getSessionId() {
		return msid;
	}

	@Override
	public void process(Map<String, Object> map) {
		map.put(KEY_LCH, AppConstants.lch);
		map.put(KEY_PUSHID, AppConstants.pushId);
		map.put(KEY_MSID, msid);

		// The fingerprint is added only when non-empty.
		String fingerprint = fingerprintManager.getFingerprint();
		if (!TextUtils.isEmpty(fingerprint)) {
			map.put("fingerprint", fingerprint);
		}
	}

	@Override
	public void onStart(Event launchEvent, Activity activity) {
		boolean lchAnalyzed = analyseLch(activity.getIntent());
		// A new session starts when the intent carries an lch, or when the stored one has expired.
		if (lchAnalyzed || !isMsidValid()) {
			if (!lchAnalyzed) {
				// Default lch value.
				AppConstants.lch = "meituanpd";
				AppConstants.pushId = "";
				PreferencesHelper.apply(statusPreferences.edit().putString(KEY_LCH, AppConstants.lch).putString(KEY_PUSHID, AppConstants.pushId));
			}
			startNewSession();
		}
	}

	@Override
	public void onQuit(Event quitEvent, Activity activity) {
		// Persisted so the 30-minute check still works after the process restarts.
		lastQuitTime = System.currentTimeMillis();
		PreferencesHelper.apply(statusPreferences.edit().putLong(KEY_LAST_QUIT_TIME, lastQuitTime));
	}

	private boolean isMsidValid() {
		return msid != null && System.currentTimeMillis() - lastQuitTime <= SESSION_VALIDITY;
	}

	private void startNewSession() {
		// msid is set before the launch report and the observers, so getSessionId and process
		// already give the new id.
		msid = AppConstants.sessionIdPrefix + System.currentTimeMillis();
		PreferencesHelper.apply(statusPreferences.edit().putString(KEY_MSID, msid));
		launchReport();
		notifySessionChanged();
	}

	/**
	 * Reports a launch event. Called whenever a new session is started.
	 */
	private void launchReport() {
		// dtk is sent only when non-empty; the other values are fixed.
		HashMap<String, Object> ch = new HashMap<String, Object>();
		if (!TextUtils.isEmpty(AppConstants.dtk)) {
			ch.put("dtk", AppConstants.dtk);
		}
		ch.put("ps", 1);
		ch.put("pts", 32767);
		ch.put("pt", 560);
		AnalyseClient.getInstance().addParams(ch);
		AnalyseClient.getInstance().logEvent("launch", null);
	}

	private boolean analyseLch(Intent startupIntent) {
		int flags = startupIntent.getFlags();
		// Intents reopened from recent tasks, or already marked "analysed", are not read again.
		// This keeps one intent from starting a second session.
		if ((flags & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0 && !startupIntent.getBooleanExtra("analysed", false)) {
			Uri data = startupIntent.getData();
			if (data != null && data.getQueryParameter(KEY_LCH) != null) {
				// The launch channel comes from the data URI of the intent.
				AppConstants.lch = data.getQueryParameter(KEY_LCH);
				// A push id is kept only when lch is "push" and the URI carries one.
				if ("push".equals(AppConstants.lch) && data.getQueryParameter(KEY_PUSHID) != null) {
					AppConstants.pushId = data.getQueryParameter(KEY_PUSHID);
				} else {
					// Clear any saved pushids if a new lch is seen
					// instead of push.
					AppConstants.pushId = "";
				}

				PreferencesHelper.apply(statusPreferences.edit().putString(KEY_LCH, AppConstants.lch).putString(KEY_PUSHID, AppConstants.pushId));
				// Marks this Intent object so a later onStart with the same intent returns false.
				startupIntent.putExtra("analysed", true);

				return true;
			}
		}

		return false;
	}
}
