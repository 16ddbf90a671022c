package com.sankuai.meituan.skyeye.library;

import com.sankuai.meituan.arbiter.hook.ArbiterHook;
import com.sankuai.meituan.arbiter.hook.HookEventListener;

/**
 * Arbiter协议跳转的监控接口
 * @see ArbiterHook
 */
public interface ArbiterMonitor extends ArbiterHook.OnErrorListener, HookEventListener {
}
