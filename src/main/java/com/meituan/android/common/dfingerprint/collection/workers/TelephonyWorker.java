/*
 * Reads telephony and connectivity state as strings: device and subscriber IDs, phone and
 * voicemail numbers, SIM and network country and operator, data activity and data state, roaming,
 * phone type and network type. The constructor fetches the TelephonyManager once, and the
 * identifier, SIM and operator methods share it. The connectivity methods look up
 * ConnectivityManager on every call. A missing permission, null service or null value generally
 * gives UNKNOWN, and caught errors are usually passed to report. Only networkConnected returns an
 * int code instead of a string.
 */
package com.meituan.android.common.dfingerprint.collection.workers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.meituan.android.common.dfingerprint.DFPManager;
import com.meituan.android.common.dfingerprint.collection.utils.StringUtils;
import com.meituan.android.common.dfingerprint.utils.Permissions;

/*
   电话信息
 */

public class TelephonyWorker extends BaseWorker {
    /**
     * This can be null. IMEI, IMSI and the SIM and number methods check for null, while
     * getDataState, getRoam, networkCountryIso and networkOperator rely on their catch blocks
     * instead.
     */
    private TelephonyManager mTelmgr = null;

    public TelephonyWorker(DFPManager manager){
        super(manager);
        // Looked up through manager.getContext() rather than through mContext.
        mTelmgr = (TelephonyManager) manager.getContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /*
       description 获取deviceId信息
       param
       return deviceId
     */
    @SuppressLint("MissingPermission")
    public String IMEI(){
        if(mContext == null) return UNKNOWN;
        try{
            if(!Permissions.isPermissionGranted(Manifest.permission.READ_PHONE_STATE,mContext)) return UNKNOWN;
            if(mTelmgr == null) return UNKNOWN;
            String deviceId = mTelmgr.getDeviceId();
            if(deviceId == null) return UNKNOWN;
            if(deviceId.length() <= 0) return UNKNOWN;
            if(deviceId.equals("")) return UNKNOWN;
            // An ID made only of zeros, such as fifteen zeros, is treated as absent.
            if(deviceId.matches("0+")) return UNKNOWN;

            //15位，直接使用
            if(deviceId.length() == 15){
                deviceId = deviceId.replace("=","").replace("&","");
                return deviceId;
            }else if(deviceId.length() == 14 && deviceId.matches("[0-9]+")){//14位纯数字，经StringUtils.parse处理
                deviceId = StringUtils.parse(deviceId);
                deviceId = deviceId.replace("=","").replace("&","");
                return deviceId;
            }else if(deviceId.length() == 16 && deviceId.matches("[0-9]+")){//16位纯数字，取前14位再处理
                // For example, 1234567890123456 is cut to 12345678901234 before StringUtils.parse
                // is applied.
                deviceId = deviceId.substring(0,14);
                deviceId = StringUtils.parse(deviceId);
                deviceId = deviceId.replace("=","").replace("&","");
                return deviceId;
            }

            // Any other shape is returned with only '=' and '&' removed. This covers a 14- or
            // 16-character ID that contains letters, and any length other than 14, 15 or 16.
            deviceId = deviceId.replace("=","").replace("&","");
            return deviceId;
        }catch (Throwable mTr){
            report(mTr);
        }
        return UNKNOWN;
    }
    /*
      description 获取SubscriberId信息
      param
      return SubscriberId
    */
    @SuppressLint("MissingPermission")
    public String IMSI(){
        String mIMIS = UNKNOWN;
        if(mContext == null) return mIMIS;
        try{
            if(!Permissions.isPermissionGranted(Manifest.permission.READ_PHONE_STATE,mContext)) return UNKNOWN;
            if(mTelmgr == null) return UNKNOWN;

            String mIm = mTelmgr.getSubscriberId();
            // Only null is rejected, so an empty subscriber ID is returned as an empty string.
            if(mIm == null) return mIMIS;
            mIm = mIm.replace("=","").replace("&","");
            mIMIS = mIm;
        }catch (Throwable mTr){
            report(mTr);
        }
        return mIMIS;
    }

    public String getDataActivity() {
        return getDataActivity(mContext);
    }

    public static String getDataActivity(Context context) {
        if(context == null)
            return "unknown";
        TelephonyManager Tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if(Tel == null)
            return "unknown";
        // Returns the platform's data-activity int as decimal text. There is no catch here, so an
        // exception from the service reaches the caller.
        return Integer.toString(Tel.getDataActivity());
    }

    public String getDataState() {
        String res = UNKNOWN;
        try{
            // A null mTelmgr throws here, and the catch turns that into UNKNOWN without calling
            // report.
            res = Integer.toString(mTelmgr.getDataState());
        }catch (Throwable mTr){
            res = UNKNOWN;
        }
        return res;
    }
    public String getRoam() {
        boolean roaming = false;
        try{
            // Any exception, including one from a null mTelmgr, counts as not roaming, so the
            // result is "0" rather than UNKNOWN. The catch covers only Exception, not every
            // Throwable.
            roaming = mTelmgr.isNetworkRoaming();
        }catch (Exception e){
            roaming = false;
        }
        if(roaming){
            return "1";
        }else{
            return "0";
        }
    }

    @SuppressLint("MissingPermission")
    public int networkConnected(){
        int mRes = 0;
        ConnectivityManager nr;
        // Return codes: 2 when the network-state permission is missing; 1 only when the active
        // network is connected and in state CONNECTED; 0 when there is no manager, no active
        // network or any other state.
        if(!Permissions.isPermissionGranted(Manifest.permission.ACCESS_NETWORK_STATE,mContext)){
            return 2;
        }
        nr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(nr == null){
            return mRes;
        }

        NetworkInfo mNet = nr.getActiveNetworkInfo();
        if(mNet == null){
            return mRes;
        }
        if(mNet.isConnected()){
            NetworkInfo.State mRs = mNet.getState();
            if(mRs == NetworkInfo.State.CONNECTED){
                mRes = 1;
            }else{
                mRes = 0;
            }
        }else{
            mRes = 0;
        }

        return mRes;
    }
    /*
      description 获取networkCountryIso
      param
      return networkCountryIso
    */
    public String networkCountryIso(){
        try{
            String mCountryIso = mTelmgr.getNetworkCountryIso();
            if(mCountryIso == null) return UNKNOWN;
            if(mCountryIso.equals("")) return UNKNOWN;
            return StringUtils.change(mCountryIso);
        }catch (Throwable mTr){
            report(mTr);
        }
        return UNKNOWN;
    }
    /*
      description 获取networkOperator
      param
      return networkOperator
    */
    public String networkOperator(){
        try{
            String mOperator = mTelmgr.getNetworkOperator();
            if(mOperator == null)return UNKNOWN;
            if(mOperator.equals(""))return UNKNOWN;
            return StringUtils.change(mOperator);
        }catch ( Throwable mTr){
            report(mTr);
        }
        return UNKNOWN;
    }
    /*
      description 获取网络类型
      param
      return 网络类型
    */
    @SuppressLint("MissingPermission")
    public String networkType(){
        String networkClass = UNKNOWN;
        if(!Permissions.isPermissionGranted(Manifest.permission.ACCESS_NETWORK_STATE,mContext))return networkClass;
        try{
            ConnectivityManager connManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(connManager == null)return networkClass;
            NetworkInfo mNwInfo = connManager.getActiveNetworkInfo();
            if(mNwInfo == null)return networkClass;

            // Wi-Fi is reported without checking a subtype. For mobile, the subtype selects a
            // generation: for example, HSPAP gives "3G" and LTE gives "4G". Other connection types
            // and subtypes not listed leave the switch and return UNKNOWN.
            if(mNwInfo.getType() == ConnectivityManager.TYPE_WIFI)
                return "WIFI";
            else if(mNwInfo.getType() == ConnectivityManager.TYPE_MOBILE){
                int mBuf = mNwInfo.getSubtype();
                switch (mBuf){
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        return "2G";
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        return "3G";
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return "4G";
                    default:
                        break;
                }
            }

        }catch ( Throwable mTr){
        }
        // Errors are swallowed without a call to report and also give UNKNOWN.
        return networkClass;
    }
    /*
      description 获取电话号码
      param
      return 电话号码
    */
    @SuppressLint("MissingPermission")
    public String phoneNumber(){
        String mIdentifier = UNKNOWN;
        try{
            if(mContext == null) {
                return mIdentifier;
            }
            // Either READ_PHONE_NUMBERS or READ_PHONE_STATE is enough; the method returns UNKNOWN
            // only when both are missing.
            if(!Permissions.isPermissionGranted(Manifest.permission.READ_PHONE_NUMBERS,mContext)
                    && !Permissions.isPermissionGranted(Manifest.permission.READ_PHONE_STATE,mContext))
                return mIdentifier;
            if(mTelmgr == null)return mIdentifier;
            String mId = mTelmgr.getLine1Number();
            // Only null is rejected, so an empty line number is returned as an empty string.
            if(mId == null)return mIdentifier;
            mId = mId.replace("=","").replace("&","");
            mIdentifier = mId;
        }catch (Throwable mTr){
            report(mTr);
        }
        return mIdentifier;
    }

    public String phoneType() {
        try {
            if(mTelmgr != null) {
                // The phone type is read only when the SIM state is READY; otherwise, or when
                // there is no TelephonyManager, the result is UNKNOWN. The type int is turned into
                // decimal text before StringUtils.change is applied.
                if(mTelmgr.getSimState() == TelephonyManager.SIM_STATE_READY){
                    String res = "" + mTelmgr.getPhoneType();
                    if(! res.equals("")) {
                        return StringUtils.change(res);
                    }
                }
            }
        } catch (Throwable mTr) {
            report(mTr);
        }
        return UNKNOWN;
    }

    /*
      description 获取sim初始国家
      param
      return sim
    */
    public String simCountryIso(){
        String mIdentifier = UNKNOWN;
        try{
            // No permission is checked here. A null or empty SIM country gives UNKNOWN.
            if(mTelmgr == null)return mIdentifier;

            String mSim = mTelmgr.getSimCountryIso();
            if(mSim == null)return mIdentifier;
            if(mSim.equals(""))return mIdentifier;
            return StringUtils.change(mSim);
        }catch (Throwable mTr){
            report(mTr);
        }
        return mIdentifier;
    }

    @SuppressLint("MissingPermission")
    public String simSerialNumber() {
        String mIdentifier = UNKNOWN;
        try {
            // READ_PHONE_STATE gates both this method and voiceMailNumber. Null or empty values
            // map to UNKNOWN, and any other value goes through StringUtils.change.
            if(!Permissions.isPermissionGranted(Manifest.permission.READ_PHONE_STATE,mContext))
                return mIdentifier;

            if(mTelmgr == null)
                return mIdentifier;

            String mIdentify = mTelmgr.getSimSerialNumber();
            if(mIdentify == null) return mIdentifier;
            if(mIdentify.equals("")) return mIdentifier;
            return StringUtils.change(mIdentify);
        }catch (Throwable mTr){
            report(mTr);
        }
        return mIdentifier;
    }
    /*
      description 获取voiceMail号码
      param
      return voiceMail
    */
    @SuppressLint("MissingPermission")
    public String voiceMailNumber(){
        String mIdentifier = UNKNOWN;
        try{
            if(!Permissions.isPermissionGranted(Manifest.permission.READ_PHONE_STATE,mContext)) {
                return mIdentifier;
            }
            if(mTelmgr == null){
                return mIdentifier;
            }
            String mNumber = mTelmgr.getVoiceMailNumber();
            // Uses the same mapping as simSerialNumber: null or empty gives UNKNOWN.
            if(mNumber == null) return mIdentifier;
            if(mNumber.equals("")) return mIdentifier;
            return StringUtils.change(mNumber);
        }catch (Throwable mTr){
            report(mTr);
        }
        return mIdentifier;
    }
}
