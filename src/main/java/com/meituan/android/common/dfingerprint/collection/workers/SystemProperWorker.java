package com.meituan.android.common.dfingerprint.collection.workers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import com.meituan.android.common.dfingerprint.collection.utils.StringUtils;
import com.meituan.android.common.dfingerprint.utils.Permissions;
import com.meituan.android.common.dfingerprint.utils.log.DFPLog;

import java.lang.reflect.Method;

/*
   系统信息
 */

public class SystemProperWorker {
    /**
     * Stays null if the constructor gets null; only serial() reads it.
     */
    private Context mContext = null;

    public SystemProperWorker(Context context){
        if(context != null){
            this.mContext = context;
        }
    }

    /*
       description 获取系统属性
       param
       return String
     */
    @SuppressLint("PrivateApi")
    private String SystemProperties(String str){
        // Reads a property through reflection on the hidden
        // android.os.SystemProperties.get(String). Because get is static, the receiver passed to
        // invoke is ignored. Any failure is logged and returns "unknown", and an empty property
        // also becomes "unknown". These values skip StringUtils.change and '='/'&' stripping.
        Class<?> cls = null;
        String res;
        try {
            cls = Class.forName("android.os.SystemProperties");
            Method method = cls.getDeclaredMethod("get",String.class);
            res = (String) method.invoke(cls,str);
        }catch (Throwable e){
            DFPLog.error(e);
            return "unknown";
        }
        if(res.equals("")){
            res = "unknown";
        }
        return res;
    }

    /*
        description Build.BOARD
        param
        return Build.BOARD参数
    */
    public String board(){
        return StringUtils.change(Build.BOARD);
    }
    /*
       description Build.BOOTLOADER
       param
       return Build.BOOTLOADER参数
    */
    public String bootloader(){
        return StringUtils.change(Build.BOOTLOADER);
    }
    /*
       description Build.BRAND
       param
       return Build.BRAND参数
    */
    public String brand(){
        return StringUtils.change(Build.BRAND);
    }
    /*
       description Build.CPU_ABI
       param
       return Build.CPU_ABI参数
    */
    public String cpuABI(){
        // Example: SUPPORTED_ABIS {arm64-v8a, armeabi-v7a} gives "arm64-v8a,armeabi-v7a".
        final StringBuilder abi = new StringBuilder();
        if (Build.VERSION.SDK_INT >= 21) {
            for (String aBISABI : Build.SUPPORTED_ABIS) {
                abi.append(aBISABI).append(",");
            }
        } else {
            // If CPU_ABI2 is empty, this builds "armeabi-v7a,,", and only one trailing comma is
            // removed below, leaving "armeabi-v7a,".
            abi.append(Build.CPU_ABI).append(",");
            abi.append(Build.CPU_ABI2).append(",");
        }
        String mRes = abi.toString();
        if(mRes.endsWith(",")){
            mRes = mRes.substring(0,mRes.lastIndexOf(","));
        }
        return StringUtils.change(mRes);
    }
    /*
       description ro.debuggable
       param
       return ro.debuggable属性
    */
    public String debuggable(){
        return SystemProperties("ro.debuggable");
    }
    /*
       description Build.DEVICE
       param
       return Build.DEVICE属性
    */
    public String device(){
        // Build.DEVICE is returned raw, without StringUtils.change, unlike the other Build fields.
        return Build.DEVICE;
    }
    /*
       description Build.DISPLAY
       param
       return Build.DISPLAY属性
    */
    public String displayRom(){
        return StringUtils.change(Build.DISPLAY);
    }
    /*
       description Build.FINGERPRINT
       param
       return Build.FINGERPRINT属性
    */
    public String fingerprint(){
        return StringUtils.change(Build.FINGERPRINT);
    }
    /*
       description gsm.version.baseband
       param
       return gsm.version.baseband属性
    */
    public String gvb(){
        return SystemProperties("gsm.version.baseband");
    }
    /*
       description gsm.version.ril-impl
       param
       return gsm.version.ril-impl属性
    */
    public String gvri(){
        return SystemProperties("gsm.version.ril-impl");
    }
    /*
       description Build.HARDWARE
       param
       return Build.HARDWARE属性
    */
    public String hardware(){
        return StringUtils.change(Build.HARDWARE);
    }
    /*
       description Build.HOST
       param
       return Build.HOST属性
    */
    public String host(){
        return StringUtils.change(Build.HOST);
    }
    /*
       description Build.ID
       param
       return Build.ID属性
    */
    public String id(){
        return StringUtils.change(Build.ID);
    }
    /*
       description Build.MANUFACTURER
       param
       return Build.MANUFACTURER属性
    */
    public String manufacturer(){
        return StringUtils.change(Build.MANUFACTURER);
    }
    /*
       description Build.MODEL
       param
       return Build.MODEL属性
    */
    public String model(){
        return StringUtils.change(Build.MODEL);
    }
    /*
       description Build.PRODUCT
       param
       return Build.PRODUCT属性
    */
    public String product(){
        return StringUtils.change(Build.PRODUCT);
    }
    /*
       description persist.sys.usb.config
       param
       return persist.sys.usb.config属性
    */
    public String psuc(){
        return SystemProperties("persist.sys.usb.config");
    }
    /*
       description Build.RADIO
       param
       return Build.RADIO属性
    */
    public String radio(){
        return StringUtils.change(Build.RADIO);
    }
    /*
      description ro.secure
      param
      return ro.secure属性
    */
    public String secure(){
        return SystemProperties("ro.secure");
    }
    /*
      description Build.SERIAL
      param
      return Build.SERIAL属性
    */
    @SuppressLint("MissingPermission")
    public String serial() {
        // From O on, Build.getSerial needs READ_PHONE_STATE, so without it the result is
        // "unknown". Below O, Build.SERIAL is read with no permission check.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            if(Permissions.isPermissionGranted(android.Manifest.permission.READ_PHONE_STATE,mContext)){
                return StringUtils.change(Build.getSerial());
            }else{
                return "unknown";
            }
        }
        return StringUtils.change(Build.SERIAL);
    }
    /*
      description gsm.sim.state
      param
      return gsm.sim.state属性
    */
    public String sim1(){
        return SystemProperties("gsm.sim.state");
    }
    /*
      description gsm.sim.state.2
      param
      return gsm.sim.state.2属性
    */
    public String sim2(){
        return SystemProperties("gsm.sim.state.2");
    }
    /*
      description sys.usb.config
      param
      return sys.usb.config属性
    */
    public String suc(){
        return SystemProperties("sys.usb.config");
    }
    /*
      description sys.usb.state
      param
      return sys.usb.state属性
    */
    public String sus(){
        return SystemProperties("sys.usb.state");
    }
    /*
      description Build.TAGS
      param
      return Build.TAGS属性
    */
    public String tags(){
        return StringUtils.change(Build.TAGS);
    }
    /*
      description Build.TYPE
      param
      return Build.TYPE属性
    */
    public String type(){
        return StringUtils.change(Build.TYPE);
    }
    /*
      description Build.USER
      param
      return Build.USER属性
    */
    public String user(){
        return StringUtils.change(Build.USER);
    }
    /*
      description Build.VERSION
      param
      return Build.VERSION属性
    */
    public String version(){
        String release = Build.VERSION.RELEASE;
        // RELEASE is only stripped of '=' and '&', not passed through StringUtils.change.
        return release.replace("=","").replace("&","");
    }
    /*
      description wifi.interface
      param
      return wifi.interface属性
    */
    public String wi(){
        return SystemProperties("wifi.interface");
    }
}
