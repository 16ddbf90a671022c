/*
 * Serves the cached bytes first, then the raw stream, copying each new byte into the cache buffer,
 * and reports on close whether both sources reached their end.
 */
package com.dianping.titans.service;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * 针对网络输入流的封装，先读缓存流，再读原始流，并备份读到的原始内容
 * 在流关闭时回调 listener
 */
public final class SWInputStream extends InputStream {
    // 原始输入流
    private BufferedInputStream input;

    // 读取内容的备份
    private ByteArrayOutputStream cache;

    // 缓存流输入口
    private BufferedInputStream cacheInput;

    // 关闭时回调的 listener
    private WeakReference<OnCloseListener> listenerRef;

    /**
     * A null rawInput leaves sourceExhausted true, so only cached bytes are served; a null
     * rawCache starts a fresh 10 KiB buffer. When a cache is given, new bytes are appended to that
     * same buffer, so onClose receives the old bytes plus the new ones.
     */
    @SuppressWarnings("OptionalUsedAsFieldOrParameterType")
    public SWInputStream(InputStream rawInput, ByteArrayOutputStream rawCache, OnCloseListener listener) {
        if (null != rawInput) {
            input = new BufferedInputStream(rawInput);
            sourceExhausted = false;
        }
        if (null != rawCache) {
            cache = rawCache;
            cacheExhausted = false;
            // if empty, will return -1
            cacheInput = new BufferedInputStream(new ByteArrayInputStream(rawCache.toByteArray()));
        } else {
            cache = new ByteArrayOutputStream(10 * 1024);
        }
        // Held weakly, so a listener that has been garbage-collected gets no onClose call.
        listenerRef = new WeakReference<>(listener);
    }

    /**
     * Java runs field initializers before the constructor body, so the constructor's false values
     * replace these defaults even though the fields are declared below it.
     */
    private boolean cacheExhausted = true;
    private boolean sourceExhausted = true;

    @Override
    public void close() throws IOException {
        if (null != cacheInput) {
            cacheInput.close();
        }
        if (null != input) {
            input.close();
        }
        final OnCloseListener listener = listenerRef.get();
        if (null != listener) {
            // Success requires both sources to have hit end of stream; closing early reports false
            // along with the partial cache.
            listener.onClose(cacheExhausted && sourceExhausted, cache);
        }
    }

    @Override
    public int read() throws IOException {
        // Only the single-byte read is overridden, so bulk reads go through InputStream's
        // byte-by-byte default. Example: cache "ab" and source "c" yield a, b, c, then -1 with
        // both sources marked exhausted and the cache holding "abc".
        int singleByte = -1;
        // 优先处理缓存流
        if (null != cacheInput && !cacheExhausted) {
            singleByte = cacheInput.read();
        }
        // 缓存流读取完，开启原始流读取
        if (-1 == singleByte) {
            cacheExhausted = true;

            if (null != input && !sourceExhausted) {
                singleByte = input.read();
                if (-1 != singleByte) {
                    if (null != cache) {
                        cache.write(singleByte);
                    }
                } else {
                    sourceExhausted = true;
                }
            }
        }
        return singleByte;
    }

    @SuppressWarnings("WeakerAccess")
    interface OnCloseListener {
        /**
         * 流 close 时调用
         *
         * @param success 缓存流与原始流均已读完时，为 true
         * @param cache   读取过程中的备份
         */
        void onClose(boolean success, ByteArrayOutputStream cache);
    }
}
