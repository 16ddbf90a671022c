/*
 * Plain Gson model of collected device attributes: every property is a mutable String that
 * defaults to empty and maps to a JSON key through @SerializedName. Where a property name differs
 * from its key, as with isBluetoothSupport, batteryChange and accInfo, the key is what appears in
 * JSON. Because the empty defaults are non-null, Gson writes "" for any attribute that was never
 * set rather than leaving the key out.
 */
package com.meituan.android.common.dfingerprint.bean

import com.google.gson.annotations.SerializedName

/**
 * The no-argument constructor lets Gson create instances and fill only the keys present in the
 * input, leaving every other field as an empty string.
 */
class DFPData {
    /**
     * 是否支持蓝牙
     */
    @SerializedName("isSupportBluetooth")
    var isBluetoothSupport = ""
    /**
     * 蓝牙信息
     */
    @SerializedName("bluetooth")
    var bluetooth = ""
    /**
     * 网络运营商国家码
     */
    @SerializedName("networkCountryIso")
    var networkCountryIso = ""
    /**
     * sim卡运营商国家码
     */
    @SerializedName("simCountryIso")
    var simCountryIso = ""
    /**
     * 传感器信息
     */
    @SerializedName("sensorList")
    var sensorList = ""
    @SerializedName("psuc")
    var psuc = ""
    @SerializedName("account")
    var account = ""
    @SerializedName("hardware")
    var hardware = ""
    @SerializedName("product")
    var product = ""
    /**
     * 主板名字
     */
    @SerializedName("board")
    var board = ""
    @SerializedName("tags")
    var tags = ""
    /**
     * 制造商
     */
    @SerializedName("manufacturer")
    var manufacturer = ""
    /**
     * 用户的语音信箱号码
     */
    @SerializedName("voiceMailNumber")
    var voiceMailNumber = ""
    /**
     * TimeZone的ID信息
     */
    @SerializedName("timeZone")
    var timeZone = ""
    /**
     * Kept as a String like every field here, so a numeric value has to be turned into text before
     * it is assigned.
     */
    @SerializedName("phoneType")
    var phoneType = ""
    @SerializedName("radio")
    var radio = ""
    /**
     * 主机名
     */
    @SerializedName("hostname")
    var hostname = ""
    @SerializedName("misc")
    var misc = ""
    /**
     * 当前运行应用的包名
     */
    @SerializedName("packageName")
    var packageName = ""
    /**
     * 内存规格
     */
    @SerializedName("totalMemory")
    var totalMemory = ""
    /**
     * 可用内存
     */
    @SerializedName("availableMemory")
    var availableMemory = ""
    /**
     * 系统规格
     */
    @SerializedName("totalSystem")
    var totalSystem = ""
    /**
     * 可用系统
     */
    @SerializedName("availableSystem")
    var availableSystem = ""
    @SerializedName("device")
    var device = ""
    @SerializedName("amname")
    var amname = ""
    @SerializedName("amvendor")
    var amvendor = ""
    @SerializedName("graname")
    var graname = ""
    @SerializedName("gravendor")
    var gravendor = ""
    /**
     * userAgent
     */
    @SerializedName("userAgent")
    var userAgent = ""
    @SerializedName("gvri")
    var gvri = ""
    @SerializedName("uevent")
    var uevent = ""
    /**
     * 应用缓存
     */
    @SerializedName("appCache")
    var appCache = ""
    /**
     * 附近基站
     */
    @SerializedName("nearbyBaseStation")
    var nearbyBaseStation = ""
    /**
     * 电池状态变化
     */
    @SerializedName("bc")
    var batteryChange = ""
    @SerializedName("user")
    var user = ""
    /**
     * acc_info
     */
    @SerializedName("acc_info")
    var accInfo = ""
    /**
     * acc_status
     */
    @SerializedName("acc_status")
    var accStatus = ""
    @SerializedName("bootloader")
    var bootloader = ""
}
