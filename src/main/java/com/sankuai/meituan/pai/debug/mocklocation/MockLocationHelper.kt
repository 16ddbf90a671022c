package com.sankuai.meituan.pai.debug.mocklocation

import android.app.ActivityManager
import android.content.Context
import android.content.res.Resources
import com.sankuai.meituan.pai.base.PaiApplication
import com.sankuai.meituan.pai.location.GPSConverterUtils

/**
 * Screen size, service state and coordinates for the mock location service.
 */
object MockLocationHelper {

    fun screenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels

    fun screenHeight(): Int = Resources.getSystem().displayMetrics.heightPixels

    @Suppress("DEPRECATION")
    fun isServiceRunning(className: String): Boolean {
        val manager = PaiApplication.getAppContext()
            .getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return false
        return manager.getRunningServices(Int.MAX_VALUE).any { it.service.className == className }
    }

    /** A map point (GCJ-02) as the GPS (WGS-84) fix a device would report: longitude, latitude. */
    fun convert(longitude: Double, latitude: Double): DoubleArray {
        val gps = GPSConverterUtils.gcj_To_Gps84(latitude, longitude)
        return doubleArrayOf(gps.lon, gps.lat)
    }
}
