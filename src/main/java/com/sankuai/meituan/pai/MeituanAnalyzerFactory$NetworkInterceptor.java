package com.sankuai.meituan.pai;

import com.meituan.android.common.analyse.mtanalyse.plugin.Interceptor;
import com.sankuai.meituan.pai.common.config.AppConstants;

import java.util.Map;

class MeituanAnalyzerFactory$NetworkInterceptor implements Interceptor {

	@Override
	public void process(Map<String, Object> map) {
		map.put("mno", AppConstants.mno);
		// The network type is looked up again for every event.
		map.put("net", AppConstants.getNetworkType());
	}
}
