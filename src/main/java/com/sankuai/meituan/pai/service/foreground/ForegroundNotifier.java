package com.sankuai.meituan.pai.service.foreground;

/**
 * The text of the keep-alive service's notification: the one a page last set, else the app's own
 * "点击打开应用".
 */
public final class ForegroundNotifier {
    private static volatile String contentText = "点击打开应用";

    private ForegroundNotifier() {
    }

    public static void setContentText(String text) {
        contentText = text;
    }

    public static String getContentText() {
        return contentText;
    }
}
