/*
 * Declares the device-fingerprint contract: upload, fetch the ID, and read the collected data.
 */
package com.meituan.android.common.dfingerprint.interfaces

interface IDFP {

    fun dfpUpload(syncUpload: Boolean): Boolean

    fun getDfpID(fast: Boolean): Boolean

    fun getDfpData(): String
}
