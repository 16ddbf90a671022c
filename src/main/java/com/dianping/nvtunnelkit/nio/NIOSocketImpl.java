/*
 * Blocks the calling thread in connect and read. The channel is set only after a successful
 * connect and cleared by close, so each method reads it once into a local. The callback learns of
 * success, failure and close.
 */
package com.dianping.nvtunnelkit.nio;

import com.dianping.nvtunnelkit.kit.SocketKitDelegate;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/** A TCP socket over a (blocking) NIO socket channel. */
public class NIOSocketImpl implements SocketKitDelegate {
    private volatile Callback callback;
    private volatile SocketChannel channel;

    @Override
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void connect(SocketAddress address, int timeout) throws IOException {
        SocketChannel ch = SocketChannel.open();
        try {
            // Connecting through the socket honours the timeout in ms; 0 waits indefinitely.
            ch.socket().connect(address, timeout);
        } catch (IOException e) {
            ch.close();
            if (callback != null) {
                callback.onError(e);
            }
            throw e;
        }
        channel = ch;
        if (callback != null) {
            callback.onStateChanged(STATE_CONNECTED);
            callback.onConnected();
        }
    }

    @Override
    public void write(ByteBuffer buffer) throws IOException {
        SocketChannel ch = channel;
        if (ch == null) {
            throw new IOException("not connected");
        }
        // Writes are serialized so packages from several threads don't interleave; the loop covers
        // partial writes.
        synchronized (this) {
            while (buffer.hasRemaining()) {
                ch.write(buffer);
            }
        }
    }

    @Override
    public int read(ByteBuffer buffer) throws IOException {
        SocketChannel ch = channel;
        if (ch == null) {
            // No channel reads as end of stream, which the reader treats like a peer close.
            return -1;
        }
        return ch.read(buffer);
    }

    @Override
    public void close() {
        SocketChannel ch = channel;
        // Clearing the field first makes a later close return early, so STATE_CLOSED is reported
        // once.
        channel = null;
        if (ch == null) {
            return;
        }
        try {
            ch.close();
        } catch (IOException ignored) {
        }
        if (callback != null) {
            callback.onStateChanged(STATE_CLOSED);
        }
    }
}
