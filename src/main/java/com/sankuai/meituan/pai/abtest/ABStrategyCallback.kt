/*
 * Keeps AB test strategies up to date by calling loadAllUiStrategys for the paidian key with the
 * current uuid, user id and city id. Loads run on a scheduled executor in three cases. One load
 * runs at once on each activity start, and more follow every five minutes while the timer is
 * active. Another runs after each connectivity change broadcast, if the network is available.
 * Activity stops cancel the timer, so the periodic refresh runs only between start and stop
 * callbacks.
 */
package com.sankuai.meituan.pai.abtest

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper

import com.meituan.android.base.analyse.ActivityLifecycleListener
import com.sankuai.android.jarvis.Jarvis
import com.sankuai.common.utils.NetworkUtils
import com.sankuai.meituan.pai.base.PaiApplication
import com.sankuai.meituan.pai.base.shadow.ShadowUtils
import com.sankuai.meituan.pai.common.BaseConfigCommon

import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class ABStrategyCallback(private val context: Context) : ActivityLifecycleListener {

    private var scheduledTask: ScheduledFuture<*>? = null
    private val scheduledExecutorService: ScheduledExecutorService?

    init {
        scheduledExecutorService = Jarvis.newSingleThreadScheduledExecutor("paiabtest")
    }

    /**
     * The work is posted to the main looper, so the timer starts and the receiver is registered on
     * the main thread. Registering on the application context ties the receiver to the
     * application, not to any single activity.
     */
    fun startUpdateStrategy() {
        Handler(Looper.getMainLooper()).post {
            startTimer()
            val receiver = NetworkStateReceiver()
            val filter = IntentFilter()
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
            context.applicationContext.registerReceiver(receiver, filter)
        }
    }

    override fun onStart(activity: Activity) {
        startStrategy()
    }

    override fun onStop(activity: Activity) {
        stopStrategy()
    }

    /**
     * Any error from submitting or scheduling is caught, so this lifecycle callback never throws.
     */
    fun startStrategy() {
        try {
            scheduledExecutorService!!.execute { getABTestData() }
            startTimer()
        } catch (t: Throwable) {
        }

    }

    fun stopStrategy() {
        try {
            stopTimer()
        } catch (t: Throwable) {
        }

    }

    /**
     * A non-null scheduledTask means a timer is already running, so repeated starts do not stack
     * timers. The initial delay equals the period, 300000 ms, so the first periodic load comes
     * five minutes after the start; the immediate execute in startStrategy covers that gap.
     */
    private fun startTimer() {
        val scheduledExecutorService = scheduledExecutorService ?: return
        if (scheduledTask != null) {
            return
        }
        scheduledTask = scheduledExecutorService.scheduleAtFixedRate(
            { getABTestData() },
            ABTEST_DATA_INTERVAL, ABTEST_DATA_INTERVAL, TimeUnit.MILLISECONDS
        )
    }

    /**
     * Cancels with interruption and clears the field, so that the next startTimer schedules a new
     * task.
     */
    private fun stopTimer() {
        if (scheduledTask != null) {
            scheduledTask!!.cancel(true)
            scheduledTask = null
        }
    }

    internal fun getABTestData() {
        val abti = ABTestV2Factory.get(context.applicationContext)
        val uuid = ShadowUtils.getUuid()
        val userId = ShadowUtils.getUserId()
        val config: BaseConfigCommon = BaseConfigCommon.getInstance(PaiApplication.getInstance())
        abti.loadAllUiStrategys("paidian", uuid, userId, config.getCityId())
    }

    inner class NetworkStateReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if ("android.net.conn.CONNECTIVITY_CHANGE" == intent.action) {
                // The availability check and the load run on the executor, not on the thread that
                // delivers the broadcast.
                scheduledExecutorService!!.submit(Runnable {
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        getABTestData()
                    }
                })
            }
        }
    }

    companion object {

        /**
         * 5 * 60 * 1000 = 300000 ms, that is, five minutes.
         */
        private const val ABTEST_DATA_INTERVAL = 5 * 60 * 1000L


        @Volatile
        private var instance: ABStrategyCallback? = null

        /**
         * Double-checked locking on a volatile field. The first caller's context is kept, and
         * contexts passed in later calls are ignored.
         */
        fun getInstance(context: Context): ABStrategyCallback? {
            if (instance == null) {
                synchronized(ABStrategyCallback::class.java) {
                    if (instance == null) {
                        instance = ABStrategyCallback(context)
                    }
                }
            }
            return instance
        }
    }


}
