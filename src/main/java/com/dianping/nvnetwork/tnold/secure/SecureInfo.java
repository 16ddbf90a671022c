/*
 * Plain holder for the identity fields sent in distribution requests.
 */
package com.dianping.nvnetwork.tnold.secure;

public final class SecureInfo {
    public boolean valid;
    public int id;
    /**
     * Fixed value, sent as the "p" field.
     */
    public static final int PROTOCOL = 1;
    public String version;
    public String uuid;
}
