package com.meituan.android.common.locate.provider;

/**
 * One cell that the radio sees, with the fields of its radio type set.
 */
public class CellInfo {
    public String radio_type;
    public int mcc;
    public int mnc;
    public int lac;
    public long cid;
    public int sid;
    public int nid;
    public int bid;
    public double cdmalat;
    public double cdmalon;
    public int rss;
    public long cgiage;
    public int tac;
    public long nci;
    public int pci;
}
