/*
 * Gathers device and network details and serializes them as JSON text. getSceneInfo is the
 * top-level entry: it embeds the string from getWifiInfo and adds the last known location from
 * RealTimeLocation when one is available. getWifiInfoJsonObj calls getIPAddress, getSsid,
 * getWifiRssi and getMac in turn, passing the SSID on so the signal strength is looked up for that
 * network. The helpers query system services afresh on every call and keep no state. Several of
 * them return null when the device is disconnected, is on another network type, or a query fails.
 */
package com.sankuai.meituan.pai.util

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils

import com.meituan.banma.base.common.utils.NetUtil
import com.sankuai.meituan.pai.location.RealTimeLocation

import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.SocketException
import java.util.Collections

import org.json.JSONObject

object DeviceInfoUtil {
    fun getSceneInfo(context: Context): String {
        val jsonObject = JSONObject()

        // The wifi details go in as a JSON string rather than a nested object, so a consumer has
        // to parse that value a second time.
        jsonObject.put("wifi", getWifiInfo(context))
        val realTimeLocation = RealTimeLocation.getInstance(context)
        val lastKnownLocation = realTimeLocation.location

        // Coordinates are written only when a location exists and at least one of latitude or
        // longitude is positive. A fix at latitude 0 and longitude 0, or any point where both are
        // negative, adds no userLat or userLng keys.
        if (lastKnownLocation != null && lastKnownLocation.latitude > 0) {
            jsonObject.put("userLat", lastKnownLocation.latitude)
            jsonObject.put("userLng", lastKnownLocation.longitude)
        } else if (lastKnownLocation != null && lastKnownLocation.longitude > 0) {
            jsonObject.put("userLat", lastKnownLocation.latitude)
            jsonObject.put("userLng", lastKnownLocation.longitude)
        }

        return jsonObject.toString()
    }

    fun getWifiInfo(context: Context): String {
        return getWifiInfoJsonObj(context).toString()
    }

    fun getWifiInfoJsonObj(context: Context): JSONObject {
        val localIPAddress = getIPAddress(context)
        val networkName = NetUtil.getNetworkTypeName(context)
        val ssid = getSsid(context)
        // The SSID found just above is passed on, so the reported strength belongs to the
        // connected network whenever that network appears in the scan results.
        val wifiRssi = getWifiRssi(context, ssid)
        val mac = getMac(context)
        // 创建JSONObject来保存其他信息
        val jsonObject = JSONObject()
        // The org.json library drops a key whose value is null, so a missing IP, SSID, strength or
        // MAC simply leaves that key out.
        jsonObject.put("strength", wifiRssi)
        jsonObject.put("ip", localIPAddress)
        jsonObject.put("netWork", networkName)
        jsonObject.put("ssid", ssid)
        jsonObject.put("mac", mac)

        return jsonObject
    }

    /**
     * IMEI
     */
    @SuppressLint("MissingPermission", "HardwareIds")
    fun getIMEI(context: Context): String {
        var ret: String = ""
        // Any exception while reading the id, such as a missing phone permission, leaves the empty
        // default.
        try {
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            if (telephonyManager != null) {
                ret = telephonyManager.deviceId
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ret
    }

    /**
     * androidid
     */
    fun getAndroidId(context: Context): String {
        return Settings.System.getString(context.contentResolver, Settings.System.ANDROID_ID)
    }

    /**
     * mac地址
     */
    @SuppressLint("HardwareIds")
    fun getMac(paramContext: Context): String? {
        try {
            // From API 23 the interface scan is tried first, and the WifiManager connection info
            // is used only if the scan yields nothing. Any Throwable along either path results in
            // null.
            if (Build.VERSION.SDK_INT >= 23) {
                val mac = getMacMoreThanM(paramContext)
                if (!TextUtils.isEmpty(mac)) {
                    return mac
                }
            }
            val wifiManager = paramContext.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val wifiInfo = wifiManager.connectionInfo ?: return null
            return wifiInfo.macAddress
        } catch (e: Throwable) {
        }
        return null
    }

    private fun getMacMoreThanM(context: Context): String? {
        try {
            val all = Collections.list(NetworkInterface.getNetworkInterfaces())
            for (nif in all) {
                // Interfaces with no hardware address, or an empty one, are skipped.
                val macBytes = nif.hardwareAddress ?: continue
                if (macBytes.isEmpty()) continue

                val macBuilder = StringBuilder()
                for (b in macBytes) {
                    // Each byte becomes two uppercase hex digits plus a colon. For example, bytes
                    // 0x0A and 0xFF give "0A:FF:" before the trailing colon is removed.
                    macBuilder.append(String.format("%02X:", b))
                }

                if (macBuilder.isNotEmpty()) {
                    macBuilder.deleteCharAt(macBuilder.length - 1)
                }
                val macAddress = macBuilder.toString()
                // Only the interface named wlan0 is returned, and addresses built for other
                // interfaces are discarded. When no wlan0 exists, null comes back.
                if ("wlan0" == nif.name) {
                    return macAddress
                }
            }
        } catch (e: SocketException) {
        }

        return null
    }

    /**
     * 获取手机连接的IP地址
     */
    fun getIPAddress(context: Context): String? {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = connectivityManager.activeNetworkInfo
        if (info != null && info.isConnected) {
            // On mobile data, the first non-loopback IPv4 address found across all interfaces is
            // returned, in enumeration order.
            if (info.type == ConnectivityManager.TYPE_MOBILE) {//当前使用2G/3G/4G网络
                try {
                    val interfaces = NetworkInterface.getNetworkInterfaces()
                    while (interfaces.hasMoreElements()) {
                        val networkInterface = interfaces.nextElement()
                        val addresses = networkInterface.inetAddresses
                        while (addresses.hasMoreElements()) {
                            val address = addresses.nextElement()
                            if (!address.isLoopbackAddress && address is Inet4Address) {
                                return address.hostAddress
                            }
                        }
                    }
                } catch (e: SocketException) {
                    e.printStackTrace()
                }
            } else if (info.type == ConnectivityManager.TYPE_WIFI) {//当前使用无线网络
                val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                val wifiInfo = wifiManager.connectionInfo
                // On Wi-Fi the address comes from the connection info as an int. Other network
                // types and a disconnected state fall through to null.
                return intIP2StringIP(wifiInfo.ipAddress)
            }
        }
        return null
    }

    fun getSsid(context: Context): String? {
        val manager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiInfo = manager.connectionInfo
        // The surrounding quotes are stripped from the SSID.
        var ssid = wifiInfo.ssid.replace("\"", "")
        val networkId = wifiInfo.networkId
        // A configured network with the same networkId overrides the connection's name, and the
        // first match wins.
        val configs = manager.configuredNetworks
        if (configs != null) {
            for (config in configs) {
                if (config.networkId == networkId) {
                    ssid = config.SSID.replace("\"", "")
                    break
                }
            }
        }
        return ssid
    }

    /**
     * 获取wifi信号强度,如果传入了ssid，则获取此Wifi的强度，否则取扫描结果中第一个Wifi的强度
     */
    @SuppressLint("HardwareIds")
    fun getWifiRssi(context: Context, ssid: String? = null): String? {
        // 1、获取连接管理器类ConnectivityManager对象
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // 2、使用网络管理类对象，然后调用getActiveNetworkInfo方法，会得到一个NetworkInfo对象，注意是获取当前网络状态
        val info = connectivityManager.activeNetworkInfo
        // 3、判断是否后网络可用？如果可用的话，进一步判断网络类型。
        if (info != null && info.isConnected) {
            if (info.type == ConnectivityManager.TYPE_MOBILE) {//当前使用2G/3G/4G网络
                return null
            } else if (info.type == ConnectivityManager.TYPE_WIFI) {//当前使用无线网络
                try {
                    val wifiManager =
                        context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                    val scanResults = wifiManager.scanResults
                    if (scanResults != null && scanResults.isNotEmpty()) {
                        // A matching SSID gives that network's level. With no match, or with no
                        // SSID passed in, the first scan result's level is used, and an empty or
                        // null list gives null.
                        if (ssid != null) {
                            for (scanResult in scanResults) {
                                if (scanResult.SSID == ssid) {
                                    return scanResult.level.toString()
                                }
                            }
                            return scanResults[0].level.toString()
                        } else {
                            return scanResults[0].level.toString()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                return null
            }
        }
        return null
    }

    /**
     * 将int形式的IP地址转为点分十进制字符串
     */
    private fun intIP2StringIP(ipInt: Int): String {
        // The lowest byte becomes the first octet, so 0x0101A8C0 gives 192.168.1.1. Masking after
        // each shift discards the sign-extended bits, so negative ints still yield octets from 0
        // to 255.
        return (ipInt and 0xFF).toString() + "." +
                (ipInt shr 8 and 0xFF) + "." +
                (ipInt shr 16 and 0xFF) + "." +
                ((ipInt shr 24) and 0xFF)
    }
}
