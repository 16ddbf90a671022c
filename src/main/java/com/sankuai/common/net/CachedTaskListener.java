/*
 * Listener that is also told whether a result came from the network or from the cache.
 */
package com.sankuai.common.net;

public interface CachedTaskListener<T> extends TaskListener<T> {

    public boolean onSuccess(T value, CachedResultStatus status);
}
