/*
 * Keeps a shared, newest-first list of up to 20 location points. addLocation puts each new point
 * at the front, getRecentLocations returns copies taken under the list's lock, and getBestLocation
 * picks from the three newest points or falls back to RealTimeLocation.
 */
package com.sankuai.meituan.pai.location

import android.arch.lifecycle.LifecycleObserver
import android.location.Location
import android.text.TextUtils
import com.sankuai.meituan.pai.base.PaiApplication
import java.util.Collections
import java.util.LinkedList
import kotlin.ExperimentalStdlibApi

object LocationManager: LifecycleObserver {

    private const val MAX_RECENT_LOCATIONS: Int = 20

    /**
     * Index 0 always holds the newest point. The synchronized wrapper guards single calls, so
     * multi-step reads lock on the list itself.
     */
    private val recentLocations = Collections.synchronizedList(LinkedList<Location>())

    // 获取最近的count个位置点
    fun getRecentLocations(count: Int? = 3): List<Location> {
        return when {
            count == null -> ArrayList()
            count <= recentLocations.size -> {
                val subList = synchronized(recentLocations) { ArrayList(recentLocations.subList(0, count)) }
                subList
            }
            else -> return synchronized(recentLocations) { ArrayList(recentLocations) }
        }
    }

    // 从最近3次定位中选取最优位置，不足3次时使用实时定位
    fun getBestLocation(): Location? {
        // With fewer than three stored points, logs an error and returns RealTimeLocation's
        // current reading instead.
        if (recentLocations == null || recentLocations!!.size < 3) {
            com.dianping.codelog.NovaCodeLog.logError(this.javaClass,"getBestLocation is null!!!")
            val realTimeLocation = RealTimeLocation.getInstance(PaiApplication.getInstance())
            return realTimeLocation.getLocation()
        }

        //根据精度选取最优位置
        val list3 = recentLocations!!.subList(0, 3)
        var bestLocation = list3.get(0)

        // Each point is compared with the current best, starting from the newest. For example, a
        // best of 25 m at 1000 ms is replaced by a 10 m point at 4000 ms from the same non-empty
        // "from" source. A 10 m point 7000 ms away, or from another source, is not taken.
        list3.forEach { location ->
            //获取的精度更好
            //精度的范围设置
            //这次两个定位中间的时间不超过六秒
            //这次定位结果的时间和上次定位结果时间不一样才能被认为是新的定位点
            //并且来自同一个定位服务
            if (location.accuracy < bestLocation.accuracy
                    && location.accuracy <= 30
                    && Math.abs(location.time - bestLocation.time) <= 3 * 2000
                    && location.time != bestLocation.time
                    && bestLocation.extras != null && location.extras != null
                    && !TextUtils.isEmpty(bestLocation.extras!!.getString("from"))
                    && bestLocation.extras!!.getString("from").equals(location.extras!!.getString("from"))) {
                bestLocation = location;
            }
        }
        return bestLocation;
    }

    /**
     * 添加位置点
     */
    @ExperimentalStdlibApi
    fun addLocation(location: Location) {
        // Removing the oldest point before inserting keeps the list at most 20 long.
        if (LocationManager.recentLocations.size >= MAX_RECENT_LOCATIONS) {
            recentLocations.removeLast()
        }
        recentLocations.add(0, location)
    }
}
