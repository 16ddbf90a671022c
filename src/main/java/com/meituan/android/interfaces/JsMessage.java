package com.meituan.android.interfaces;

/**
 * A message from the page, as a JsMessageParser makes it from the raw string and as modules are
 * asked whether they support it.
 */
public class JsMessage {
}
