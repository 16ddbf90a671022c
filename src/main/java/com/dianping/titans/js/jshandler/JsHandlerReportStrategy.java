package com.dianping.titans.js.jshandler;

/**
 * Told of each bridge call before it runs.
 */
public interface JsHandlerReportStrategy {
    void report(JsHandler handler);
}
