package com.meituan.android.common.dfingerprint.bean

/**
 * The body of the fingerprint upload: the encrypted device data and the guard's version, with the
 * sdkType and os that the guard's upload sends beside them.
 */
data class ReqeustBody(val data: String, val sdkVersion: String) {
    val sdkType = "fingerprintID"
    val os = "Android"
}
