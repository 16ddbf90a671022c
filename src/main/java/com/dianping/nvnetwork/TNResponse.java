package com.dianping.nvnetwork;

import org.json.JSONObject;

/**
 * An answer that came through a tunnel: the id of its request, status, headers and body, with the
 * frame's type, flag and compression (extension); a duplicate ack carries only the id, a status
 * and its payload length.
 */
public class TNResponse {
    public String id;
    public int statusCode;
    public JSONObject headers;
    public byte[] body;
    public byte type;
    public byte flag;
    public byte extension;
    public boolean duplicateAck;
    public int payloadLength;
}
