/*
 * Plain holder for one stored location fix with its time, coordinates and accuracy.
 */
package com.meituan.mars.android.libmain.provider;

public class LastLocProvider {
    public boolean hasLocation = false;
    public long time;
    public double latitude;
    public double longitude;
    public double accuracy;
}
