/*
 * Lets a caller receive either result bytes on success or an error code and message on failure.
 */
package com.meituan.android.common.mtguard.wtscore.plugin.collection.siua

interface SIUACallBack {
    fun onSuccess(ret: ByteArray)
    fun onFailed(code: Int, msg: String)
}
