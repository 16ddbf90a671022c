/*
 * Process-wide switchboard for forcing compression failures and for forwarding SecureProtocolData
 * to a registered callback. Each check method throws the matching HPACK or gzip encoding or
 * decoding exception only when the master switch and that path's own switch are both on; otherwise
 * it returns normally. onEncrypted and onDecrypted pass data to the callback when one is set. All
 * switches start off.
 */
package com.dianping.nvnetwork.tn;

import com.dianping.nvnetwork.tn.zip.gzip.GzipDecodingException;
import com.dianping.nvnetwork.tn.zip.gzip.GzipEncodingException;
import com.dianping.nvnetwork.tn.zip.hpack.HpackDecodingException;
import com.dianping.nvnetwork.tn.zip.hpack.HpackEncodingException;
import com.dianping.nvnetwork.tunnel.Encrypt.SecureProtocolData;

public class TNCompressMockManager {

    /**
     * Holder class: the JVM creates INSTANCE on the first getInstance call, and class
     * initialisation runs once, so no locking is needed.
     */
    private static class CompressMockHolder {
        private static final TNCompressMockManager INSTANCE = new TNCompressMockManager();
    }

    //开关
    private volatile boolean mockEnabled;
    /**
     * Per-path switches, volatile so a change made on one thread is seen by threads running the
     * checks; each acts only while mockEnabled is also true.
     */
    private volatile boolean mockHpackEncode;
    private volatile boolean mockHpackDecode;
    private volatile boolean mockGzipEncode;
    private volatile boolean mockGzipDecode;

    private ICompressMockCallBack callBack;

    public interface ICompressMockCallBack {
        void onEncrypted(SecureProtocolData data);

        void onDecrypted(SecureProtocolData data);
    }

    private TNCompressMockManager() {
        resetMocks();
    }

    public void setCallBack(ICompressMockCallBack callBack) {
        this.callBack = callBack;
    }

    public static TNCompressMockManager getInstance() {
        return CompressMockHolder.INSTANCE;
    }

    /**
     * With either switch off this returns normally and the real encoding proceeds; the three
     * checks below follow the same pattern.
     */
    public void checkHpackEncode() throws HpackEncodingException {
        if (mockEnabled && mockHpackEncode) {
            throw new HpackEncodingException("mock hpack compress exception");
        }
    }

    public void checkHpackDecode() throws HpackDecodingException {
        if (mockEnabled && mockHpackDecode) {
            throw new HpackDecodingException("mock hpack decompress exception");
        }
    }

    public void checkGzipEncode() throws GzipEncodingException {
        if (mockEnabled && mockGzipEncode) {
            throw new GzipEncodingException("mock gzip encode exception");
        }
    }

    public void checkGzipDecode() throws GzipDecodingException {
        if (mockEnabled && mockGzipDecode) {
            throw new GzipDecodingException("mock gzip decode exception");
        }
    }

    /**
     * Does nothing until a callback is set; the same callback receives both encrypted and
     * decrypted data.
     */
    public void onEncrypted(SecureProtocolData data) {
        if (callBack != null) {
            callBack.onEncrypted(data);
        }
    }

    public void onDecrypted(SecureProtocolData data) {
        if (callBack != null) {
            callBack.onDecrypted(data);
        }
    }

    // getters and setters
    public boolean isMockEnabled() {
        return mockEnabled;
    }

    /**
     * Master switch: turning it off stops all four checks without clearing the per-path switches,
     * so turning it back on restores the earlier selection.
     */
    public void setMockEnabled(boolean mockEnabled) {
        this.mockEnabled = mockEnabled;
    }

    public boolean isMockHpackEncode() {
        return mockHpackEncode;
    }

    public void setMockHpackEncode(boolean mockHpackEncode) {
        this.mockHpackEncode = mockHpackEncode;
    }

    public boolean isMockHpackDecode() {
        return mockHpackDecode;
    }

    public void setMockHpackDecode(boolean mockHpackDecode) {
        this.mockHpackDecode = mockHpackDecode;
    }

    public boolean isMockGzipEncode() {
        return mockGzipEncode;
    }

    public void setMockGzipEncode(boolean mockGzipEncode) {
        this.mockGzipEncode = mockGzipEncode;
    }

    public boolean isMockGzipDecode() {
        return mockGzipDecode;
    }

    public void setMockGzipDecode(boolean mockGzipDecode) {
        this.mockGzipDecode = mockGzipDecode;
    }

    /**
     * 重置所有模拟开关为默认值
     */
    private void resetMocks() {
        mockEnabled = false;
        mockHpackEncode = false;
        mockHpackDecode = false;
        mockGzipEncode = false;
        mockGzipDecode = false;
    }
}
