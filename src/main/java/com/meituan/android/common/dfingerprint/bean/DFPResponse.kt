package com.meituan.android.common.dfingerprint.bean

import com.google.gson.annotations.SerializedName

/**
 * The fingerprint server's answer: a status code (0 on success) with its message, and the data
 * that holds the device's fingerprint id and the time it expires.
 */
class DFPResponse {
    @SerializedName("code")
    var code = 0

    @SerializedName("message")
    var message = ""

    @SerializedName("data")
    var data = DFPResponseData()
}

class DFPResponseData {
    /** 设备指纹 */
    @SerializedName("dfp")
    var dataDfp = ""

    /** 过期时间 */
    @SerializedName("exp")
    var dataExp = 0L
}
