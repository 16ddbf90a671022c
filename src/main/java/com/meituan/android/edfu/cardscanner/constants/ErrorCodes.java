/*
 * Maps the scan error codes, numbered from 1000, to the Chinese messages passed with them to the
 * error callbacks.
 */
package com.meituan.android.edfu.cardscanner.constants;

/**
 * The errors a scan ends with, and what the user is told of each.
 */
public final class ErrorCodes {
    public static final int NO_HOST = 1000;
    public static final int NO_CONFIG = 1001;
    public static final int CAMERA_UNAVAILABLE = 1002;
    public static final int CANCELLED = 1003;

    private ErrorCodes() {
    }

    public static String getMessage(int code) {
        switch (code) {
            case NO_HOST:
                return "页面已关闭";
            case NO_CONFIG:
                return "缺少扫描配置";
            case CAMERA_UNAVAILABLE:
                return "相机不可用";
            case CANCELLED:
                return "用户取消";
            // Any other code, such as 0 or 1004, gets the generic unknown-error text rather than
            // null.
            default:
                return "未知错误";
        }
    }
}
