package com.meituan.android.nom.lyingkit;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The trace of one call through the kernel: the zone and alias it was made under, the trace of the
 * call it was made in (its parent), the api it reached with its arguments and result, its times
 * (microseconds) and the log lines that the service wrote to it (code "0" for a step that went
 * well, else a failure). The kernel hands it to the service as its first argument.
 */
public class LyingkitTraceBody {
    private final LyingkitZone zone;
    private final LyingkitTraceBody parent;
    private final String alias;
    private String methodAlias;
    private String apiName;
    private Object[] args;
    private Object result;
    private long requestTime;
    private long serviceTime;
    private long responseTime;
    private final StringBuilder log = new StringBuilder();

    public LyingkitTraceBody(LyingkitZone zone, LyingkitTraceBody parent, String alias) {
        this.zone = zone;
        this.parent = parent;
        this.alias = alias;
    }

    public LyingkitTraceBody setMethodAlias(String methodAlias) {
        this.methodAlias = methodAlias;
        return this;
    }

    public LyingkitTraceBody setApiName(String apiName) {
        this.apiName = apiName;
        return this;
    }

    public LyingkitTraceBody setArgs(Object[] args) {
        this.args = args;
        return this;
    }

    public LyingkitTraceBody setResult(Object result) {
        this.result = result;
        return this;
    }

    public LyingkitTraceBody setRequestTime(long requestTime) {
        this.requestTime = requestTime;
        return this;
    }

    public LyingkitTraceBody setServiceTime(long serviceTime) {
        this.serviceTime = serviceTime;
        return this;
    }

    public LyingkitTraceBody setResponseTime(long responseTime) {
        this.responseTime = responseTime;
        return this;
    }

    /** The aliases from the outer call down to this one, joined by ".". */
    public String getPath() {
        return parent != null ? parent.getPath() + "." + alias : alias;
    }

    /** The arguments the api was called with. */
    public String getParams() {
        return Arrays.toString(args);
    }

    /** Adds a line to the log: the step's code and what happened. */
    public synchronized void addLog(String code, String message) {
        if (log.length() > 0) {
            log.append('\n');
        }
        log.append(code).append(':').append(message);
    }

    public synchronized String getLog() {
        return log.toString();
    }

    /** The values of a report of this call, counted "count" times. */
    public Map<String, Object> toMetricMap(int count) {
        Map<String, Object> map = new HashMap<>();
        map.put("kylinFlag", zone.getCustomKylinFlag());
        map.put("version", zone.getVersion());
        map.put("belongBiz", zone.getBelongBiz());
        map.put("path", getPath());
        map.put("methodAlias", methodAlias);
        map.put("apiName", apiName);
        map.put("result", String.valueOf(result));
        map.put("count", count);
        map.put("totalTime", responseTime - requestTime);
        map.put("serviceTime", responseTime - serviceTime);
        return map;
    }
}
