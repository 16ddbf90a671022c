package com.dianping.titans.js.jshandler;

/**
 * Decides which bridge methods a page may call.
 */
public interface JsHandlerVerifyStrategy {
}
