package com.meituan.android.yoda.bean;

/**
 * One place of the history-address verification.
 */
public class Item {
    public String geohash;
    public String locationDesc;
}
