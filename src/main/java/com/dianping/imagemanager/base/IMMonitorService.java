/*
 * Callback for reporting request outcomes. All five methods share the same leading fields: request
 * id, url, action, code origin and line, result code, client time and server time. They differ
 * only in the extra url, info and code they add.
 */
package com.dianping.imagemanager.base;

public interface IMMonitorService {
    void reportBasic(long requestId, String url, int actionId, int codeFrom, int codeLine, int code, int cliTime, int srvTime);

    void reportWithUrl(long requestId, String url, int actionId, int codeFrom, int codeLine, int code, int cliTime, int srvTime, String extraUrl);

    void reportWithUrlCode(long requestId, String url, int actionId, int codeFrom, int codeLine, int code, int cliTime, int srvTime, String extraUrl, int extraCode);

    void reportWithUrlInfo(long requestId, String url, int actionId, int codeFrom, int codeLine, int code, int cliTime, int srvTime, String extraUrl, String extraInfo);

    void reportFull(long requestId, String url, int actionId, int codeFrom, int codeLine, int code, int cliTime, int srvTime, String extraUrl, String extraInfo, int extraCode);
}
