/*
 * Lazily created singleton that implements the monitoring interface by handing each reporting call
 * to one replaceable delegate, so code can report before any real monitor is installed. While no
 * delegate is set, calls are dropped and getCommand returns null. Monitor keeps no data of its
 * own, so nothing reported before setDelegate reaches a delegate set later.
 */
package com.dianping.nvtunnelkit.ext;

import com.dianping.monitor.MonitorService;

import java.util.HashMap;

/*
 * Forwards every call to the delegate set via setDelegate; does nothing while none is set.
 */
public class Monitor implements MonitorService {

    /**
     * Null until setDelegate is called; it may be replaced or set back to null at any time, and
     * each later call uses whichever value is current then.
     */
    private MonitorService delegate;
    private Monitor() {
    }

    public static Monitor getInstance() {
        return SingletonInner.instance;
    }

    public void setDelegate(MonitorService delegate) {
        this.delegate = delegate;
    }

    /**
     * Holder idiom: the JVM initializes this class, and so creates the instance, only when
     * getInstance first reads its field.
     */
    private static class SingletonInner {
        private static Monitor instance = new Monitor();
    }

    @Override
    public void pv(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes, int responseTime) {
        // Reading the field once into a local means the null check and the call use the same
        // reference, even if setDelegate runs in between.
        MonitorService delegate = this.delegate;
        if (delegate == null) {
            return;
        }
        delegate.pv(time, command, network, tunnel, code, requestBytes, responseBytes, responseTime);
    }

    @Override
    public void pv3(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes, int responseTime, String ip) {
        MonitorService delegate = this.delegate;
        if (delegate == null) {
            return;
        }
        delegate.pv3(time, command, network, tunnel, code, requestBytes, responseBytes, responseTime, ip);
    }

    @Override
    public void pv3(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes, int responseTime, String ip, int samplingRate) {
        MonitorService delegate = this.delegate;
        if (delegate == null) {
            return;
        }
        delegate.pv3(time, command, network, tunnel, code, requestBytes, responseBytes, responseTime, ip, samplingRate);
    }

    @Override
    public void pv4(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes, int responseTime, String ip, String extend, int samplingRate) {
        MonitorService delegate = this.delegate;
        if (delegate == null) {
            return;
        }
        delegate.pv4(time, command, network, tunnel, code, requestBytes, responseBytes, responseTime, ip, extend, samplingRate);
    }

    @Override
    public void pv4(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes, int responseTime, String ip, String extend) {
        MonitorService delegate = this.delegate;
        if (delegate == null) {
            return;
        }
        delegate.pv4(time, command, network, tunnel, code, requestBytes, responseBytes, responseTime, ip, extend);
    }

    @Override
    public void pvCat(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes, int responseTime, int retryCount, String ip, String extend, int samplingRate, String traceInfo, String pageName, String module, HashMap<String, String> tags, HashMap<String, String> extras, String pageUrl, String sessionId) {
        MonitorService delegate = this.delegate;
        if (delegate == null) {
            return;
        }
        delegate.pvCat(time, command, network, tunnel, code, requestBytes, responseBytes, responseTime, retryCount, ip, extend, samplingRate, traceInfo, pageName, module, tags, extras, pageUrl, sessionId);
    }

    @Override
    public void flush() {
        MonitorService delegate = this.delegate;
        if (delegate == null) {
            return;
        }
        // When no delegate is set, a flush is skipped like any other call, and no pending data is
        // kept for a delegate installed afterwards.
        delegate.flush();
    }

    @Override
    public String getCommand(String url) {
        MonitorService delegate = this.delegate;
        if (delegate == null) {
            // Without a delegate no command can be produced, so callers of getCommand must handle
            // null.
            return null;
        }
        return delegate.getCommand(url);
    }
}
