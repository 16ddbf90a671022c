package com.sankuai.meituan.skyeye.library;

import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.RetrofitMonitor;

/**
 * 网络请求监控
 * @see Interceptor
 * @see RetrofitMonitor
 */
public interface HttpMonitor extends Interceptor, RetrofitMonitor {
}
