/*
 * Holds a flat set of device, system, network, installed-app and runtime-environment readings as
 * strings, ready for Gson to write or read as one JSON object whose keys come from each
 * @SerializedName annotation. Every property is a mutable String that starts empty. A field nobody
 * fills is therefore still written, as an empty string, rather than left out of the JSON. Callers
 * set whatever they collect and then serialize the object. The class holds no logic, shared state
 * or required call order.
 */
package com.meituan.android.common.dfingerprint.bean

import com.google.gson.annotations.SerializedName

/**
 * Every property has an initializer, so Kotlin generates a no-argument constructor; Gson can use
 * it, and any key missing from incoming JSON keeps its empty-string default.
 */
class CommonData {
    /** 已安装应用信息  */
    @SerializedName("androidApp10")
    var androidApp10 = ""

    /** 已安装应用总数  */
    @SerializedName("androidAppCnt")
    var androidAppCnt = ""

    /** 系统应用信息  */
    @SerializedName("androidSysApp10")
    var androidSysApp10 = ""

    /**
     * The wire key app_dection is fixed by the annotation, so renaming the Kotlin property leaves
     * the JSON unchanged. Editing the annotation changes the key every reader must expect.
     */
    @SerializedName("app_dection")
    var appDection = ""

    /**应用版本名*/
    @SerializedName("appVersion")
    var appVersion = ""

    /**可用SD容量*/
    @SerializedName("availableSD")
    var availableSD = ""

    /**基站信息*/
    @SerializedName("baseStation")
    var baseStation = ""

    /**电池信息*/
    @SerializedName("battery")
    var battery = ""

    /**品牌*/
    @SerializedName("brand")
    var brand = ""

    /**经纬度*/
    @SerializedName("coordinates")
    var coordinates = ""

    /**CPU核数*/
    @SerializedName("cpu_core")
    var cpuCore = ""

    /** CPU ABI */
    @SerializedName("cpuABI")
    var cpuABI = ""

    /**CPU频率*/
    @SerializedName("cpufreq")
    var cpufreq = ""

    /** CPU使用率 */
    @SerializedName("cpuUsage")
    var cpuUsage = ""

    /**当前终端连接的Wifi*/
    @SerializedName("currentWifi")
    var currentWifi = ""

    /**数据活动状态*/
    @SerializedName("dataActivity")
    var dataActivity = ""

    /**数据接入网络状态*/
    @SerializedName("dataState")
    var dataState = ""

    /** android手机展示的rom名称及 rom版本 */
    @SerializedName("displayRom")
    var displayRom = ""

    /**屏幕密度*/
    @SerializedName("dpi")
    var dpi = ""

    /**是否存在qemu文件*/
    @SerializedName("existQemu")
    var existQemu = ""

    /**SDK版本号*/
    @SerializedName("sdkVersion")
    var sdkVersion = ""

    /**系统指纹*/
    @SerializedName("fingerprint")
    var fingerprint = ""

    /**app首次启动时间*/
    @SerializedName("firstlaunchtime")
    var firstlaunchtime = ""

    /** gps位置信息 */
    @SerializedName("gps_location")
    var gpsLocation: String = ""

    /**
     * The class treats this value as opaque text and passes it through unchanged under the key
     * gss.
     */
    @SerializedName("gss")
    var gss = ""

    /**
     * This is a separate key from gss, and each is set on its own; filling one never fills the
     * other.
     */
    @SerializedName("gss2")
    var gss2 = ""

    /**
     * Stored exactly as the caller supplies it; no format is checked here.
     */
    @SerializedName("gvb")
    var gvb = ""

    /**IMEI（国际移动设备识别码）*/
    @SerializedName("IMEI")
    var IMEI = ""

    /**IMSI（用于唯一标识一个用户）*/
    @SerializedName("IMSI")
    var IMSI = ""

    /**app安装时间*/
    @SerializedName("installtime")
    var installtime = ""

    /**IP*/
    @SerializedName("ip")
    var ip = ""

    /**内核版本*/
    @SerializedName("kernel_version")
    var kernelVersion = ""

    /**光线传感器信息*/
    @SerializedName("lightSensor")
    var lightSensor = ""

    /**本地可用的定位方式的集合*/
    @SerializedName("localizers")
    var localizers = ""

    /**运营商编号*/
    @SerializedName("mno")
    var mno = ""

    /**设备型号(eg:huaweiP8)*/
    @SerializedName("model")
    var model = ""

    /**音乐文件的hash值*/
    @SerializedName("music_hash")
    var musicHash = ""

    /**网络类型(eg:LTE)*/
    @SerializedName("networkType")
    var networkType = ""

    /**图片文件的hash值*/
    @SerializedName("photo_hash")
    var photoHash = ""

    /**平台*/
    @SerializedName("platform")
    var platform = ""

    /**prop系统文件中的信息*/
    @SerializedName("prop")
    var prop = ""

    /**分辨率*/
    @SerializedName("resolution")
    var resolution = ""

    /**是否漫游*/
    @SerializedName("roam")
    var roam = ""

    /**是否root*/
    @SerializedName("rooted")
    var root = ""

    /**
     * The serial string is kept as given, with no masking or validation in this class.
     */
    @SerializedName("serial")
    var serial = ""

    /**电信运营商（eg:中国移动）*/
    @SerializedName("sim_mobile")
    var simMobile = ""

    /**SIM卡序列号*/
    @SerializedName("simSerialNumber")
    var simSerialNumber = ""

    /**
     * This is text, like every field here, so any numeric value must be formatted by the caller
     * and parsed by whoever reads the JSON.
     */
    @SerializedName("startupTime")
    var startupTime = ""

    /**
     * Empty is the default, so a reader cannot tell a value that was never set from one
     * deliberately set to an empty string.
     */
    @SerializedName("systemVolume")
    var systemVolume = ""

    /**
     * Same string-only rule: a time written here must be converted to text by the caller before it
     * is stored.
     */
    @SerializedName("timestamp")
    var timestamp = ""

    /**总SD卡容量*/
    @SerializedName("totalSD")
    var totalSD = ""

    /**android手机展示的安卓系统版本号*/
    @SerializedName("version")
    var version = ""

    /**wifi列表*/
    @SerializedName("wifiList")
    var wifiList = ""

    /**WIFI的硬件MAC地址*/
    @SerializedName("wifiMacAddress")
    var wifiMacAddress = ""

    /**是否为模拟器*/
    @SerializedName("is_emu")
    var isEmu = ""

    /**是否使用代理*/
    @SerializedName("isProxy")
    var isProxy = ""

    /**亮度*/
    @SerializedName("brightness")
    var brightness = ""

    /**定位状态*/
    @SerializedName("ls")
    var locationStatus = ""

    /**设备温度*/
    @SerializedName("t")
    var deviceTemperature = ""

    /**
     * The key matches the property name exactly; a rename needs the annotation kept so the JSON
     * key stays the same.
     */
    @SerializedName("stgyspitep")
    var stgyspitep = ""

    /**Rom总空间*/
    @SerializedName("rom")
    var rom = ""

    /** app界面个数 */
    @SerializedName("ui_counts")
    var uiCounts = ""

    /** app签名 */
    @SerializedName("sigc")
    var sigc = ""

    /**
     * Like its neighbours, this is written even when empty, so the key is always present in the
     * output.
     */
    @SerializedName("sandbox")
    var sandbox = ""

    /** hook元素 */
    @SerializedName("hook")
    var hook = ""

    /** loader元素 */
    @SerializedName("loader")
    var loader = ""

    /** debug元素 */
    @SerializedName("debug")
    var debug = ""

    /** secure元素 */
    @SerializedName("secure")
    var secure = ""

    /** nfc信息，是否设备有nfc */
    @SerializedName("nfc")
    var nfc = ""

    /**电压*/
    @SerializedName("voltage")
    var voltage = ""

    /**wifi是否可用*/
    @SerializedName("wifi")
    var wifi = ""

    /** vpn是否打开 */
    @SerializedName("isVPN")
    var vpn = ""

    /** 温度 */
    @SerializedName("temp")
    var temp = ""

    /**
     * Gson rejects a class that declares the same JSON key twice, so any new field needs a key
     * distinct from short ones such as type and id.
     */
    @SerializedName("type")
    var type = ""

    /**
     * The JSON key id is used only here in this class and must stay unique.
     */
    @SerializedName("id")
    var id = ""

    /**
     * Stored and emitted verbatim under region.
     */
    @SerializedName("region")
    var region = ""

    /**
     * Separate from sus despite the similar key; each must be set on its own.
     */
    @SerializedName("suc")
    var suc = ""

    /**
     * Stored and emitted verbatim under sus.
     */
    @SerializedName("sus")
    var sus = ""

    /**
     * Text only; any structured telephony data must already be serialized into a string before it
     * is stored.
     */
    @SerializedName("telephony")
    var telephony = ""

    /**是否支持usb调试*/
    @SerializedName("usb_access")
    var usbAccess = ""

    /**是否支持debug*/
    @SerializedName("debuggable")
    var debuggable = ""

    /**是否存在管道*/
    @SerializedName("existPipe")
    var existPipe = ""

    /**是否支持低功耗蓝牙*/
    @SerializedName("bluetooth_le")
    var bluetooth_le = ""

    @SerializedName("language")
    var language = ""
}
