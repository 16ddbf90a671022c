package com.sankuai.meituan.pai;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.meituan.android.common.analyse.mtanalyse.OnEventLoggedListener;
import com.meituan.android.common.analyse.mtanalyse.dao.Event;

class MeituanAnalyzerFactory$DebugEventListener implements OnEventLoggedListener {

	@Inject
	@Named("devmode")
	private SharedPreferences preferences;

	@Override
	public void onEventLogged(Event event) {
		// The preference is read for every event, so changing devmode takes effect without
		// rebuilding the listener.
		if (preferences.getBoolean("devmode", false)) {
			Log.d("Analyse", "Event logged: " + String.format("name:%s  id:%d   val:%s", event.getNm(), event.getId(), event.getVal()));
		}

	}

}
