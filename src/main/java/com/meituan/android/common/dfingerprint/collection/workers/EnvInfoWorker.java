/*
 * Collects network and environment attributes of the device as strings: an IPv4 address, location
 * and cell data from LocationUtils, the connected Wi-Fi, the three strongest scanned Wi-Fi
 * networks, locale, time zone, the Wi-Fi MAC, and proxy and VPN flags. Instance methods read
 * mContext and fall back to UNKNOWN when a permission, service or value is missing, and several
 * pass caught errors to report. The Wi-Fi list first goes through loadScanResult, which checks
 * permissions, then through scanResultToWifiMacInfo, which ranks and trims it before Gson writes
 * JSON. isProxy and isVPN are static and need no context.
 */
package com.meituan.android.common.dfingerprint.collection.workers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.google.gson.GsonBuilder;
import com.meituan.android.common.dfingerprint.DFPManager;
import com.meituan.android.common.dfingerprint.collection.models.ConnectWifiInfo;
import com.meituan.android.common.dfingerprint.collection.models.WifiMacInfo;
import com.meituan.android.common.dfingerprint.collection.utils.LocationUtils;
import com.meituan.android.common.dfingerprint.collection.utils.StringUtils;
import com.meituan.android.common.dfingerprint.utils.Permissions;

import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/*
   环境信息
 */

public class EnvInfoWorker extends BaseWorker {
    public EnvInfoWorker(DFPManager manager){
        super(manager);
    }

    /*
       description 基站信息
       param
       return 基站所在国家,基站的所有三参数，
     */
    public String baseStation(){
        final String mRes = LocationUtils.baseStation(mContext);
        // An empty string from LocationUtils maps to UNKNOWN; any other value goes through
        // StringUtils.change.
        return mRes.equals("")?UNKNOWN:StringUtils.change(mRes);
    }

    /*
       description 获取蜂窝移动网络ip地址
       param
       return 蜂窝移动网络ip
     */
    public synchronized String cellularIP(){
        try{
            // Walks every interface and every address on it in enumeration order. It returns the
            // first non-loopback IPv4 address, so the result comes from whichever interface is
            // listed first, whatever its type.
            for(Enumeration<NetworkInterface> mEn = NetworkInterface.getNetworkInterfaces();mEn.hasMoreElements();){
                NetworkInterface mNi = mEn.nextElement();
                for(Enumeration<InetAddress> mList = mNi.getInetAddresses();mList.hasMoreElements();){
                    InetAddress mIp = mList.nextElement();
                    if(!mIp.isLoopbackAddress() && (mIp instanceof Inet4Address)) {
                        String mRes = mIp.getHostAddress();
                        mRes = mRes.replace("=","").replace("&","");
                        return mRes;
                    }
                }
            }
        }catch (Throwable mTr){
            report(mTr);
        }
        return UNKNOWN;
    }

    /*
      description 获取经纬度信息
      param
      return 经纬度信息
    */
    public String coordinates(){
        String mLoc = LocationUtils.coordinate(mContext);
        return mLoc.isEmpty()?UNKNOWN:StringUtils.change(mLoc);
    }

    @SuppressLint("MissingPermission")
    public String currentWifi(){
        try {
            if (mContext == null) return UNKNOWN;
            // Both the network-state and Wi-Fi-state permissions are required; if either is
            // missing the method returns UNKNOWN without touching a system service.
            if (!Permissions.isPermissionGranted("android.permission.ACCESS_NETWORK_STATE", mContext))
                return UNKNOWN;
            if (!Permissions.isPermissionGranted("android.permission.ACCESS_WIFI_STATE", mContext))
                return UNKNOWN;
            final ConnectivityManager mCon =
                    (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (mCon == null) return UNKNOWN;
            final NetworkInfo mNet = mCon.getActiveNetworkInfo();
            if (mNet == null) return UNKNOWN;
            if (!mNet.isConnected()) return UNKNOWN;
            // Only an active, connected Wi-Fi network gets past this point, so a device on mobile
            // data returns UNKNOWN even when Wi-Fi is switched on.
            if (mNet.getType() != ConnectivityManager.TYPE_WIFI) return UNKNOWN;

            final WifiManager mWifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (mWifiManager == null) return UNKNOWN;

            final WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
            if (mWifiInfo == null) return UNKNOWN;

            ConnectWifiInfo wifiInfo = new ConnectWifiInfo(mWifiInfo.getSSID(),mWifiInfo.getBSSID(),mWifiInfo.getRssi());

            // Wrapping the single entry in a list makes the output a one-element JSON array, the
            // same shape getWifiList produces. serializeNulls writes null SSID or BSSID fields as
            // explicit nulls, and with HTML escaping off, characters such as '<' in an SSID are
            // written as they are.
            return new GsonBuilder().disableHtmlEscaping().serializeNulls().create().toJson(Collections.singletonList(wifiInfo));
        }catch (Throwable mTr){
            // Any error here gives UNKNOWN without a call to report.
            return UNKNOWN;
        }
    }

    /*
      description 获取WiFi信息
      param
      return WiFi列表
    */
    public String getWifiList() {
        // With no permissions or no WifiManager the scan list is empty, and the result is the JSON
        // text [].
        List<ScanResult> scanResultList = loadScanResult(mContext);
        List<WifiMacInfo> wifiMacInfoList = scanResultToWifiMacInfo(scanResultList);
        return new GsonBuilder().disableHtmlEscaping().serializeNulls().create().toJson(wifiMacInfoList);
    }

    /*
      description 获取系统当前语言
      param
      return 系统当前语言
    */
    public String language(){
        return mContext.getResources().getConfiguration().locale.getLanguage();
    }
    /*
       description 附近基站信息
       param
       return 获取附近基站信息
     */
    public String nearbyBaseStation(){
        String mLoc = LocationUtils.nearly(mContext);
        return mLoc.isEmpty()?UNKNOWN:StringUtils.change(mLoc);
    }
    /*
      description 获取系统地区
      param
      return 系统地区
    */
    public String region(){
        Locale mLoc = mContext.getResources().getConfiguration().locale;
        return mLoc.getCountry();
    }
    /*
      description 获取手机时区
      param
      return 手机时区
    */
    public String timeZone(){
        String mTimeZone = "";
        try{
            TimeZone mTime = TimeZone.getDefault();
            // Builds "[short name,ID]", for example "[CST,Asia/Shanghai]". getDisplayName(false,
            // SHORT) always gives the standard-time short name, even during daylight time.
            String mStr = "["+ mTime.getDisplayName(false,TimeZone.SHORT)+","+ mTime.getID() +"]".replace("=","").replace("&","");
            mTimeZone = mStr;
        }catch (Throwable mTr){
            report(mTr);
        }
        // On an error this returns the empty string it started with, not UNKNOWN.
        return mTimeZone;
    }
    /*
      description 获取WiFi Mac地址
      param
      return 手机WiFi网卡MAC地址
    */
    @SuppressLint("MissingPermission")
    public String wifiMacAddress() {
        if(!Permissions.isPermissionGranted("android.permission.ACCESS_WIFI_STATE",mContext))
            return UNKNOWN;
        // The path depends on the API level. On exactly API 23 it reads the wlan0 address file
        // through a shell process. Below 23 it asks WifiInfo. Above 23 it reads the wlan0 hardware
        // address from NetworkInterface.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.M){
            try{
                final Process p = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
                try{
                    final InputStreamReader ir = new InputStreamReader(p.getInputStream(),"utf-8");
                    final LineNumberReader input = new LineNumberReader(ir);
                    try{
                        String mMacAddress = input.readLine();
                        // Only the first line is read. It must contain ':' and be exactly 17
                        // characters long, which is six two-digit hex groups joined by five
                        // colons; otherwise the method returns UNKNOWN.
                        if(mMacAddress == null) return UNKNOWN;
                        if(!mMacAddress.contains(":")) return UNKNOWN;
                        if(mMacAddress.length() != 17) return UNKNOWN;
                        mMacAddress = mMacAddress.replace("=","").replace("&","");
                        return mMacAddress.toLowerCase(Locale.getDefault());
                    }finally{
                        // These finally blocks also run on the early UNKNOWN returns above. The
                        // readers are closed before the process is destroyed in the outer finally.
                        input.close();
                        ir.close();
                    }
                }finally{
                    p.destroy();
                }
            }catch (Throwable mTr){
                report(mTr);
            }
        }else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            try{
                if(mContext == null)
                    return UNKNOWN;
                final WifiManager mWifi = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if(mWifi == null)
                    return UNKNOWN;
                final WifiInfo mWifiIn = mWifi.getConnectionInfo();
                if(mWifiIn == null)
                    return UNKNOWN;
                String mWifiMac = mWifiIn.getMacAddress();
                if(mWifiMac == null)
                    return UNKNOWN;
                mWifiMac = mWifiMac.replace("=","").replace("&","");
                return mWifiMac.toLowerCase(Locale.getDefault());
            }catch (Throwable mTr){
                report(mTr);
            }
        }
        else{
            try {
                List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface intf : interfaces) {
                    // Only an interface named wlan0 is used, matched ignoring case. If there is
                    // none, the loop ends and the method falls through to UNKNOWN.
                    if (!intf.getName().equalsIgnoreCase("wlan0")) continue;
                    byte[] mac = intf.getHardwareAddress();
                     if (mac == null) {
                        return UNKNOWN;
                    }
                    StringBuilder buf = new StringBuilder();
                    for (byte aMac : mac) {
                        // Each byte becomes two uppercase hex digits and a colon. %02X prints a
                        // negative byte as its unsigned value, so -1 gives "FF:" and 10 gives
                        // "0A:".
                        buf.append(String.format("%02X:", aMac));
                    }
                    if (buf.length() > 0) {
                        // Drops the trailing colon. An empty hardware address leaves the buffer
                        // empty, so the method returns an empty string.
                        buf.deleteCharAt(buf.length() - 1);
                    }
                    return buf.toString().toLowerCase(Locale.getDefault());
                }
            } catch (Throwable mTr) {
                report(mTr);
            }
        }
        return UNKNOWN;
    }

    /*
      description 获取手机代理情况
      param
      return 0:无代理;1为有代理
    */
    public static String isProxy(){
        // Returns "1" only when http.proxyHost is set and http.proxyPort parses to a value other
        // than -1. For example, a host with port "8080" gives "1", and a host with no port gives
        // "0".
        String mRes = "0";
        try{

            String proxyHosts = System.getProperty("http.proxyHost");
            String proxyPorts = System.getProperty("http.proxyPort");
            int ports = -1;
            if (null == proxyPorts){
                ports = -1;
            }else{
                ports = Integer.parseInt(proxyPorts);
            }
            if(proxyHosts != null){
                if(ports != -1){
                    mRes = "1";
                }
            }
        }catch (Throwable mTr) {
            // A non-numeric port makes parseInt throw, and the result here is "0".
            mRes = "0";
        }
        return mRes;
    }

    /*
      description 获取vpn代理情况
      param
      return 0:无vpn;1为有vpn(tun0 以及ppp0)
    */
    public static synchronized String isVPN(){
        String mRes = "0";
        try{
            // The first matching interface returns "1"; a null enumeration or any error gives "0".
            final Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces != null) {
                List<NetworkInterface> nifs = Collections.list(interfaces);

                for (NetworkInterface networkInterface : nifs){
                    // tun0需处于启用状态且有地址，ppp0只看名称
                    if((networkInterface.isUp() && (networkInterface.getInterfaceAddresses().size() != 0)
                            && "tun0".equals(networkInterface.getName()))
                            || "ppp0".equals(networkInterface.getName())){
                        mRes = "1";
                        return mRes;
                    }
                }
            }
        }catch (Throwable mTr){
            mRes = "0";
        }
        return mRes;
    }

    @SuppressLint("MissingPermission")
    private List<ScanResult> loadScanResult(Context context) {
        List<ScanResult> scanResultList = new ArrayList<>();
        // Requires Wi-Fi-state permission and at least one of the coarse or fine location
        // permissions; otherwise the method returns an empty list.
        if(!Permissions.isPermissionGranted("android.permission.ACCESS_WIFI_STATE",mContext)) return scanResultList;
        if((!Permissions.isPermissionGranted("android.permission.ACCESS_COARSE_LOCATION",mContext))&&(!Permissions.isPermissionGranted("android.permission.ACCESS_FINE_LOCATION",mContext)))
            return scanResultList;
        if(context == null) return scanResultList;
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if(wifiManager != null) {
            List<ScanResult> scanResults = wifiManager.getScanResults();
            // A null from getScanResults keeps the empty list, so callers never receive null.
            if(scanResults != null) {
                scanResultList = scanResults;
            }
        }
        return scanResultList;
    }

    private List<WifiMacInfo> scanResultToWifiMacInfo(final List<ScanResult> origin) {
        List<WifiMacInfo> wifiMacInfoList = new ArrayList<>();
        // A null or empty input gives an empty list. Fewer than three scan results give that many
        // entries.
        if(origin != null && origin.size() > 0) {
            // Sorts the list that was passed in, in place, from strongest to weakest signal.
            // Levels are negative dBm values: for t1 at -70 and t2 at -40, t2.level - t1.level is
            // 30, so the -40 network comes first.
            Collections.sort(origin, new Comparator<ScanResult>() {
                @Override
                public int compare(ScanResult t1, ScanResult t2) {
                    return t2.level - t1.level;
                }
            });
            for(int i = 0; i < 3 && i < origin.size(); i++) {//只取信号最强的前三个
                wifiMacInfoList.add(new WifiMacInfo(origin.get(i).SSID,origin.get(i).BSSID));
            }
        }
        return wifiMacInfoList;
    }
}
