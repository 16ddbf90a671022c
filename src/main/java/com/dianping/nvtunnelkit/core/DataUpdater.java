package com.dianping.nvtunnelkit.core;

/** An updatable package: a placeholder queued for sending takes over the packed contents. */
public interface DataUpdater<T> {
    void update(T data);
}
