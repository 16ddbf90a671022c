/*
 * Callback contract for page-finished, named-message, web-event, icon-list and typed-callback
 * notifications. Every notification carries string data except the icon list.
 */
package com.meituan.android.interfaces;

import java.util.List;

public interface JsViewListener {
    void onPageFinished(String msg);
    void onMessage(String funcName, String msg);
    void onWebEvent(String event, String msg);
    void onIconsReceived(List<IconResponseData> iconReceivedData);
    void onCallback(String type, String msg);
}
