package com.sankuai.meituan.pai;

import com.meituan.android.common.analyse.mtanalyse.plugin.Interceptor;
import com.sankuai.meituan.pai.common.config.AppConstants;

import java.util.Map;

class MeituanAnalyzerFactory$ChannelInterceptor implements Interceptor {

	@Override
	public void process(Map<String, Object> map) {
		// Reads the shared static values each time an event is processed.
		map.put("ch", AppConstants.channel);
		map.put("subcid", AppConstants.subChannelId);
	}

}
