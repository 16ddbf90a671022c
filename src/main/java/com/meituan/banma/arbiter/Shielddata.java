/*
 * Public-field record of one detected item: package name, TCP/IP port string, feature string and
 * featureType. Lists of these records reach AppListener.onRun through Arbiter.callback. The
 * FEATURE_* constants name the codes for featureType, but nothing here checks the value.
 */
package com.meituan.banma.arbiter;

public class Shielddata {
    public String packageName;
    public String tcpIpPort;
    public String feature;
    public int featureType;

    public static final int FEATURE_SO = 1;
    public static final int FEATURE_IP = 2;
    public static final int FEATURE_PKG = 3;
    public static final int FEATURE_LOCALSOCKET = 4;
    public static final int FEATURE_LOCALSOCKET_AND_HOOKLIB = 5;
    public static final int FEATURE_RIP_AND_HOOKLIB = 6;

    /**
     * Prints featureType in quotes like the string fields.
     */
    @Override
    public String toString() {
        return "Shielddata{" +
                "packageName='" + packageName + '\'' +
                ", tcpIpPort='" + tcpIpPort + '\'' +
                ", feature='" + feature + '\'' +
                ", featureType='" + featureType + '\'' +
                '}';
    }


}
