/*
 * Converts a bearing to a signed heading and back: 270 becomes -90, and -90 becomes 270, while 90
 * stays 90 in both directions.
 */
package com.meituan.android.common.locate.megrez.library.utils;

public class Utils {
  public static float convertBearing2MegrezHeading(float bearing) {
    if (bearing < 180) {
      return bearing;
    }
    return -(360 - bearing);
  }

  public static float convertMegrezHeading2Bearing(float heading) {
    return heading < 0 ? (360 + heading) : heading;
  }
}
