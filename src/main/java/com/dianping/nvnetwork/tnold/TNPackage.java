/*
 * Holds one frame of the tunnel protocol. A ping carries no data and reports length 1. A secure
 * frame has its header fields and payload filled into a SecureProtocolData by the parser.
 */
package com.dianping.nvnetwork.tnold;

import com.dianping.nvnetwork.tunnel.Encrypt.SecureProtocolData;
import com.dianping.nvtunnelkit.logger.Logger;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class TNPackage {

    public static final int TYPE_PING = 0;

    public static final int TYPE_SECURE = 1;

    private int type;

    private int length;

    private SecureProtocolData secureData;

    public TNPackage(int type) {
        this.type = type;
        if (type == TYPE_SECURE) {
            secureData = new SecureProtocolData();
        } else {
            length = 1;
        }
    }

    public int getType() {
        return type;
    }

    public int getLength() {
        return length;
    }

    public SecureProtocolData getSecureData() {
        return secureData;
    }

    /**
     * Reads exactly four bytes in order: version, device type, flag and a secure marker that
     * counts as true only when the byte is 1. The caller then reads the body length that follows.
     */
    void readSecureHeader(ByteBuffer buffer) {
        secureData.version = buffer.get() & 0xff;
        secureData.deviceType = buffer.get() & 0xff;
        secureData.flag = buffer.get() & 0xff;
        secureData.isSecure = (buffer.get() & 0xff) == 1;
    }

    void readPayload(ByteBuffer buffer) {
        // Length is the full body capacity. The body is laid out as a 2-byte JSON info length,
        // that many JSON bytes, then raw data.
        length = buffer != null ? buffer.capacity() : 0;
        if (length <= 0) return;

        //json info
        short infoLength = buffer.getShort();
        if (infoLength > 0) {
            byte[] bts = new byte[infoLength];
            buffer.get(bts, 0, infoLength);
            secureData.noSecureLength = infoLength;
            secureData.payload = new String(bts);
            // A payload that is not valid JSON is logged and leaves zip unchanged, and reading
            // still goes on to the data part.
            try {
                JSONObject payloadObj = new JSONObject(secureData.payload);
                if (payloadObj.has("z")) {
                    secureData.zip = payloadObj.getInt("z");
                }
            } catch (JSONException e) {
                Logger.error(e);
            }
        }

        //payload
        int dataLength = length - infoLength - 2;
        if (dataLength > 0) {
            byte[] arr = new byte[dataLength];
            buffer.get(arr, 0, dataLength);
            secureData.array = arr;
        }
    }
}
