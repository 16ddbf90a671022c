/*
 * Requests device information bytes from the native bridge with command 401, passing the
 * application context.
 */
package com.meituan.android.common.mtguard.wtscore.plugin.collection

import com.meituan.android.common.mtguard.MTGuard
import com.meituan.android.common.mtguard.NBridge

object Additonal {
    @JvmStatic
    fun deviceInfo(): ByteArray? {
        val args = arrayOfNulls<Any>(2)
        args[0] = 1
        args[1] = MTGuard.getApplicationContext()
        val ret = NBridge.main(401, args)
        // A null bridge result gives null; otherwise only element 0 is read and cast to ByteArray.
        return ret?.let { it[0] as ByteArray }
    }
}
