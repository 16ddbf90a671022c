package com.meituan.mars.android.libmain.provider;

/**
 * One cell tower as the radio reports it; radioType is "gsm", "cdma", "wcdma" or "lte".
 */
public class CellInfo {
    public String radioType;
    public String networkType;
    public int mcc;
    public int mnc;
    public int lac;
    public int cid;
    public int sid;
    public int nid;
    public int bid;
    public int cdmaLat;
    public int cdmaLon;
    public int signalStrength;
    /**
     * Which offline user data holds this cell ("gsm" or "cdma"), as the user data download asks.
     */
    public String cellKey;
}
