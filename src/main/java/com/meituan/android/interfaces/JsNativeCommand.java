package com.meituan.android.interfaces;

/**
 * The native command that a module gives for a message it supports.
 */
public interface JsNativeCommand {
}
