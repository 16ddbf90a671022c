package com.dianping.monitor;

import java.util.HashMap;

/**
 * Records one request or command for the CAT monitor: when it started (0 for now), its command
 * (a URL or a name), network type, tunnel, result code, request and response sizes and
 * response time; the longer forms add the server ip, extra text and a sampling rate in percent.
 */
public interface MonitorService {

    void pv(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes, int responseTime);

    void pv3(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes, int responseTime, String ip);

    void pv3(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes, int responseTime, String ip, int samplingRate);

    void pv4(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes, int responseTime, String ip, String extend, int samplingRate);

    void pv4(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes, int responseTime, String ip, String extend);

    /**
     * The form with a retry count, trace info and tags; the fields that a pv record does not
     * hold are left out of it.
     */
    void pvCat(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes, int responseTime,
               int retryCount, String ip, String extend, int samplingRate, String traceInfo, String pageName, String module,
               HashMap<String, String> tags, HashMap<String, String> extras, String pageUrl, String sessionId);

    /** Sends what is queued now. */
    void flush();

    /** The command a URL is recorded under: its host and path. */
    String getCommand(String url);
}
