/*
 * Holds three int crash type constants, numbered one to three.
 */
package com.dianping.crashreport.constans;

/**
 * Type of crash.
 * 
 */
public class CrashType {
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;
}
