/*
 * Rate-limits taps with one static timestamp shared by all callers: isFastClick returns true when
 * called within spaceTime milliseconds of the previous call.
 */
package com.sankuai.meituan.pai.util;

public class NoFastClickUtils {

    private static long lastClickTime = 0;
//两次点击之间的最小间隔（毫秒）
    private static int  spaceTime = 1000;


    public static boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        boolean isAllowClick;
        if (currentTime - lastClickTime <= spaceTime) {
            isAllowClick = true;
        } else {
            isAllowClick = false;
        }
        // Updated on every call, fast or not, so taps 800 ms apart keep returning true. Calls at
        // 5000, 5800 and 6900 ms give false (after a long gap), true, then false.
        lastClickTime = currentTime;
        return isAllowClick;
    }
}
