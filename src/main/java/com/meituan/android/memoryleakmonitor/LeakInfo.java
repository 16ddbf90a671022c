/*
 * Holds one reported leak: a key, an object description and an optional stack. It also supplies
 * the message, last-page, log and type views that handlers read, and subclasses such as
 * JavaHeapMonitor.HeapInfo override these views with their own fields.
 */
package com.meituan.android.memoryleakmonitor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class LeakInfo {

    public static final String TYPE_ACTIVITY = "activity";

    public static final String TYPE_BITMAP = "bitmap";
    public static final String TYPE_IMG = "img";
    public static final String TYPE_BUNDLE = "bundle";
    public static final String TYPE_JAVA_HEAP = "java_heap";

    private String leakKey;
    private String leakObj;
    private String leakStack;

    /**
     * Shared pretty-printing instance that subclasses use to render memory stats.
     */
    protected static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public LeakInfo() {

    }

    LeakInfo(String leakKey, String leakObj, String leakStack) {
        this.leakKey = leakKey;
        this.leakObj = leakObj;
        this.leakStack = leakStack;
    }

    public String getLeakObj() {
        return leakObj;
    }

    void setLeakObj(String leakObj) {
        this.leakObj = leakObj;
    }

    public String getLeakStack() {
        return leakStack;
    }

    void setLeakStack(String leakStack) {
        this.leakStack = leakStack;
    }

    String getLeakKey() {
        return leakKey;
    }

    void setLeakKey(String leakKey) {
        this.leakKey = leakKey;
    }

    public String getMessage() {
        return getLeakObj();
    }

    public String getLastPage() {
        return getLeakObj();
    }

    /**
     * Returns the stack whenever it is non-null, even when empty. LeakWatcher passes "", so its
     * reports log an empty string rather than the object description.
     */
    public String getLog() {
        return leakStack == null ? leakObj : leakStack;
    }

    public String getLeakType() {
        return TYPE_ACTIVITY;
    }

}
