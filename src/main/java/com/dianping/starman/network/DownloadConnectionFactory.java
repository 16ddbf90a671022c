/*
 * Hands out DownloadConnect objects through one lazily created, process-wide instance; each
 * create() call returns a new, unconnected DownloadConnect for the given URL.
 */
package com.dianping.starman.network;

import com.dianping.starman.action.DownloadConnectionAction;

import java.io.IOException;

public class DownloadConnectionFactory implements DownloadConnectionAction.Factory {
    /**
     * volatile lets the double-checked locking in getInstance() publish a fully built instance to
     * other threads.
     */
    private static volatile DownloadConnectionFactory instance;

    private DownloadConnectionFactory() {

    }

    public static DownloadConnectionFactory getInstance() {
        if (instance == null) {
            synchronized (DownloadConnectionFactory.class) {
                if (instance == null) {
                    instance = new DownloadConnectionFactory();
                }
            }
        }
        return instance;
    }

    @Override
    public DownloadConnectionAction create(String url) throws IOException {
        return new DownloadConnect(url);
    }
}
