package com.sankuai.meituan.pai;

import com.meituan.android.common.analyse.mtanalyse.plugin.Serializer;
import com.sankuai.meituan.model.GsonProvider;

class MeituanAnalyzerFactory$GsonSerializer implements Serializer {

	@Override
	public String serialize(Object object) {
		// Uses the shared Gson instance from GsonProvider for every payload.
		return GsonProvider.getInstance().getGson().toJson(object);
	}

}
