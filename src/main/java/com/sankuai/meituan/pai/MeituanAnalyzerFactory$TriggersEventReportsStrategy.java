package com.sankuai.meituan.pai;

import android.text.TextUtils;

import com.meituan.android.common.analyse.mtanalyse.dao.Event;
import com.meituan.android.common.analyse.mtanalyse.plugin.ReportStrategy;

class MeituanAnalyzerFactory$TriggersEventReportsStrategy implements ReportStrategy {

	@Override
	public boolean needReport(Event event) {
		// A null event or an empty name never triggers a report.
		if (event != null && !TextUtils.isEmpty(event.getNm())) {
			String eventName = event.getNm();
			if ("selectcity".equals(eventName) || "order".equals(eventName) || "pay".equals(eventName)) {
				return true;
			}
		}

		return false;
	}

}
