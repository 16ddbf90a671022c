package com.meituan.android.yoda.bean;

/**
 * The "prompt" of a verification's info: what the page shows the user to answer against.
 */
public class Prompt {
    public String name;
    public String message;
    public String mobile;
    public String paytype;
    public String paydate;
    public String payno;
    public int remaincount;
    public Geolocation geolocation;
}
