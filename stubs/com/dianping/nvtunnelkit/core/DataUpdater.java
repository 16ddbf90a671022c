// Stand-in for the tunnel kit's (nvtunnelkit, not in the first commit) updatable package type: a
// package queued for sending takes over another package's contents.
package com.dianping.nvtunnelkit.core;

public interface DataUpdater<T> {
    void update(T data);
}
