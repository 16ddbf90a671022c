/*
 * Reports whether a call comes within 500 ms of the previous call.
 */
package com.sankuai.meituan.pai.util;

public class RepeatToast {
    private static long lastToastTime = 0;
    private static final int MIN_DELAY_TIME = 500;  // 两次提示间隔不能少于500ms

    public static boolean isFastToast() {
        boolean flag = true;
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastToastTime < MIN_DELAY_TIME) {
            flag = true;
        }else{
            flag = false;
        }
        // The time is updated on every call, so calls 400 ms apart keep returning true
        // indefinitely.
        lastToastTime = currentTime;
        return flag;
    }
}
