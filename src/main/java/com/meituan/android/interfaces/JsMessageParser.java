/*
 * Contract for converting a raw string message into a JsMessage.
 */
package com.meituan.android.interfaces;

public interface JsMessageParser {

    JsMessage parseMessage(String message);
}
