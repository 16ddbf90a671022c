package com.meituan.android.yoda.bean;

import java.util.List;

/**
 * The places to choose from in the history-address verification, and how many to pick.
 */
public class Geolocation {
    public int selectcnt;
    public String hint;
    public List<Item> items;
}
