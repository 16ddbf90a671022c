/*
 * Process-wide switchboard for injecting failures into the compression path. Callers invoke the
 * throw methods wherever HPACK or gzip work happens, and each method raises its exception only
 * when the master switch and its own flag are both on. The five flags are volatile, so a toggle
 * made on one thread is seen by codec threads at their next check. A single optional callback
 * receives compressed and decompressed data through the notify methods.
 */
package com.dianping.nvnetwork.tnold;

import com.dianping.nvnetwork.tn.zip.gzip.GzipDecodingException;
import com.dianping.nvnetwork.tn.zip.gzip.GzipEncodingException;
import com.dianping.nvnetwork.tn.zip.hpack.HpackDecodingException;
import com.dianping.nvnetwork.tn.zip.hpack.HpackEncodingException;
import com.dianping.nvnetwork.tunnel.Encrypt.SecureProtocolData;

public class TNCompressMockManager {


    public interface ICompressMockCallBack {
        void onCompressed(SecureProtocolData                            data);

        void onDecompressed(SecureProtocolData            data);
    }

    /**
     * Master switch: while it is false, no throw method raises, whatever the per-codec flags say.
     */
    private volatile boolean enabled;

    private volatile boolean hpackEncodeMock;

    private volatile boolean    hpackDecodeMock;

    private volatile boolean    gzipEncodeMock;

    private volatile boolean    gzipDecodeMock;

    /**
     * Only one listener is held: a second setCallBack replaces the first, and passing null turns
     * notifications off.
     */
    private ICompressMockCallBack callBack;

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getHpackEncodeMock() {
        return hpackEncodeMock;
    }

    public void setHpackEncodeMock(final boolean hpackEncodeMock) {
        this.hpackEncodeMock = hpackEncodeMock;
    }

    public boolean getHpackDecodeMock() {
        return hpackDecodeMock;
    }

    public void setHpackDecodeMock(final boolean hpackDecodeMock) {
        this.hpackDecodeMock = hpackDecodeMock;
    }

    public boolean getGzipEncodeMock() {
        return gzipEncodeMock;
    }

    public void setGzipEncodeMock(final boolean gzipEncodeMock) {
        this.gzipEncodeMock = gzipEncodeMock;
    }

    public boolean getGzipDecodeMock() {
        return gzipDecodeMock;
    }

    public void setGzipDecodeMock(final boolean gzipDecodeMock) {
        this.gzipDecodeMock = gzipDecodeMock;
    }

    private void resetMocks() {
        enabled = false;
        hpackEncodeMock = false;
        hpackDecodeMock = false;
        gzipEncodeMock = false;
        gzipDecodeMock = false;
    }

    /**
     * Private so the holder's instance is the only one. Every flag starts false, so nothing throws
     * until enabled and a codec flag are both set.
     */
    private TNCompressMockManager() {
        resetMocks();
    }

    public void setCallBack(final ICompressMockCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * The holder idiom builds the instance lazily on the first call, and JVM class initialisation
     * guarantees it is built once.
     */
    public static TNCompressMockManager getInstance() {
        return CompressMockHolder.INSTANCE;
    }

    public void throwHpackEncodeException() throws HpackEncodingException {
        // Example: with enabled true but hpackEncodeMock false this returns normally; with both
        // true it throws.
        if (enabled && hpackEncodeMock) {
            throw new HpackEncodingException("mock hpack compress exception");
        }
    }

    public void throwHpackDecodeException() throws HpackDecodingException {
        if (enabled && hpackDecodeMock) {
            throw new HpackDecodingException("mock hpack decompress exception");
        }
    }

    public void throwGzipEncodeException() throws GzipEncodingException {
        if (enabled && gzipEncodeMock) {
            throw new GzipEncodingException("mock gzip encode exception");
        }
    }

    public void throwGzipDecodeException() throws GzipDecodingException {
        if (enabled && gzipDecodeMock) {
            throw new GzipDecodingException("mock gzip decode exception");
        }
    }

    /**
     * Does nothing when no callback is registered.
     */
    public void notifyCompressed(SecureProtocolData data) {
        if (callBack != null) {
            callBack.onCompressed(data);
        }
    }

    public void notifyDecompressed(SecureProtocolData data) {
        if (callBack != null) {
            callBack.onDecompressed(data);
        }
    }

    private static class CompressMockHolder {

        private static final TNCompressMockManager INSTANCE = new TNCompressMockManager();

    }

}
