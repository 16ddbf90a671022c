package com.meituan.mars.android.libmain.provider;

import java.io.Serializable;

/**
 * The raw GPS fix that a location carries in its "gpsInfo" extra.
 */
public class GpsInfo implements Serializable {
    public float speed;
    public String longitude;
    public String latitude;
    public String accuracy;
    public String time;
    public String altitude;
}
