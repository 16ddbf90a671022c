package com.dianping.nvnetwork.tunnel.Encrypt;

/**
 * A packet of the tunnel's secure protocol, as the compression mock hook hands it on.
 */
public class SecureProtocolData {
    /** The header: protocol version, device type, packet type and whether the payload is enciphered. */
    public int version;
    public int deviceType;
    public int flag;
    public boolean isSecure;
    /** The JSON info part (its length and text; its "z" is the compression flag). */
    public int noSecureLength;
    public String payload;
    public int zip;
    /** The data bytes after the info part. */
    public byte[] array;
}
