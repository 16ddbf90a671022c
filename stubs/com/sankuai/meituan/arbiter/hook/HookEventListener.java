// Stand-in for the arbiter page-routing hook SDK's event listener: told before and after each
// hooked call of a page (class, method).
package com.sankuai.meituan.arbiter.hook;

public interface HookEventListener {
    void hookEvent(String className, String methodName, boolean isBefore);
}
