package com.dianping.nvtunnelkit.ext;

import com.dianping.monitor.MonitorService;

import java.util.HashMap;

/*
 * Forwards every call to the delegate set via setDelegate; does nothing while none is set.
 */
public class Monitor implements MonitorService {

    private MonitorService delegate;
    private Monitor() {
    }

    public static Monitor getInstance() {
        return SingletonInner.instance;
    }

    /**
     * Can be called at any time to swap the target; passing null makes every method a no-op again.
     */
    public void setDelegate(MonitorService delegate) {
        this.delegate = delegate;
    }

    /**
     * The holder class is loaded only on the first getInstance call, and class initialization
     * creates exactly one instance.
     */
    private static class SingletonInner {
        private static Monitor instance = new Monitor();
    }

    @Override
    public void pv(long l, String s, int i, int i1, int i2, int i3, int i4, int i5) {
        // Each method reads the field once into a local, so a setDelegate(null) between the null
        // check and the call cannot cause a NullPointerException.
        MonitorService delegate = this.delegate;
        if (delegate == null) {
            return;
        }
        delegate.pv(l, s, i, i1, i2, i3, i4, i5);
    }

    @Override
    public void pv3(long l, String s, int i, int i1, int i2, int i3, int i4, int i5, String s1) {
        MonitorService delegate = this.delegate;
        if (delegate == null) {
            return;
        }
        delegate.pv3(l, s, i, i1, i2, i3, i4, i5, s1);
    }

    @Override
    public void pv3(long l, String s, int i, int i1, int i2, int i3, int i4, int i5, String s1, int i6) {
        MonitorService delegate = this.delegate;
        if (delegate == null) {
            return;
        }
        delegate.pv3(l, s, i, i1, i2, i3, i4, i5, s1, i6);
    }

    @Override
    public void pv4(long l, String s, int i, int i1, int i2, int i3, int i4, int i5, String s1, String s2, int i6) {
        MonitorService delegate = this.delegate;
        if (delegate == null) {
            return;
        }
        delegate.pv4(l, s, i, i1, i2, i3, i4, i5, s1, s2, i6);
    }

    @Override
    public void pv4(long l, String s, int i, int i1, int i2, int i3, int i4, int i5, String s1, String s2) {
        MonitorService delegate = this.delegate;
        if (delegate == null) {
            return;
        }
        delegate.pv4(l, s, i, i1, i2, i3, i4, i5, s1, s2);
    }

    @Override
    public void pvCat(long l, String s, int i, int i1, int i2, int i3, int i4, int i5, int i6, String s1, String s2, int i7, String s3, String s4, String s5, HashMap<String, String> hashMap, HashMap<String, String> hashMap1, String s6, String s7) {
        MonitorService delegate = this.delegate;
        if (delegate == null) {
            return;
        }
        delegate.pvCat(l, s, i, i1, i2, i3, i4, i5, i6, s1, s2, i7, s3, s4, s5, hashMap, hashMap1, s6, s7);
    }

    @Override
    public void flush() {
        MonitorService delegate = this.delegate;
        if (delegate == null) {
            return;
        }
        delegate.flush();
    }

    @Override
    public String getCommand(String s) {
        MonitorService delegate = this.delegate;
        if (delegate == null) {
            // Callers must handle null, since there is no delegate to answer.
            return null;
        }
        return delegate.getCommand(s);
    }
}
