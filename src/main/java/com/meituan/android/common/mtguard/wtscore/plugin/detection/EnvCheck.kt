/*
 * Sends an Env's value to the native bridge: checkEnv gets an integer through command 301, and
 * getEnvInfo gets text through command 3011.
 */
package com.meituan.android.common.mtguard.wtscore.plugin.detection

import com.meituan.android.common.mtguard.MTGuard
import com.meituan.android.common.mtguard.NBridge

object EnvCheck {
    @JvmStatic
    fun checkEnv(which: Env): Int {
        // Only VIRTUAL_APP needs a second slot, which is filled with the application context
        // below.
        val args = if (which.value == Env.VIRTUAL_APP.value) {
            arrayOfNulls<Any>(2)

        } else {
            arrayOfNulls<Any>(1)
        }
        args[0] = which.value
        if (which.value == Env.VIRTUAL_APP.value) {
            args[1] = (MTGuard.getApplicationContext())
        }

        val ret = NBridge.main(301, args)
        // A null bridge result falls back to 0, so callers that test for non-zero treat it as a
        // negative answer.
        return ret?.let { it[0] as Int } ?: 0
    }

    @JvmStatic
    fun getEnvInfo(which: Env): String {
        val args = arrayOfNulls<Any>(1)
        args[0] = which.value
        val ret = NBridge.main(3011, args)
        return ret?.let { it[0] as String } ?: ""
    }
}
