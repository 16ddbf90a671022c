package com.dianping.nvnetwork;

import org.json.JSONObject;

/**
 * A request as a tunnel sends it: its id (the answer carries it back), method, URL, headers,
 * body, timeout (ms, 0 for none) and the compression flag of its frame (extension).
 */
public class TNRequest {
    /** The frame type (TNFrame.TYPE_*) and the flag that says which parts it carries. */
    public byte type;
    public byte flag;
    public String id;
    public String method;
    public String url;
    public JSONObject headers;
    public byte[] body;
    public int timeout;
    public byte extension;
    /** Whether the old protocol sends the header block at all. */
    public boolean needHeader = true;
    /** Whether the request's protocol is one the tunnel carries (HTTP/HTTPS). */
    public boolean knownAppProtocol;
}
