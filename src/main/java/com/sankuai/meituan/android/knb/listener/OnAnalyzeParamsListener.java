/*
 * Callback that maps a URL string to a result string.
 */
package com.sankuai.meituan.android.knb.listener;

/**
 * 分析Url参数
 */
public interface OnAnalyzeParamsListener {

    String analyzeParams(String url);

}
