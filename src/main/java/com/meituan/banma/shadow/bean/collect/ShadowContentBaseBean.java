/*
 * Base for the collected report bodies. Its field initialisers capture the device model, API
 * level, OS type and SDK version. addCommonParam, which every subclass constructor shown here
 * calls first, fills the business, user, city, app version and timestamp fields.
 */
package com.meituan.banma.shadow.bean.collect;

import android.os.Build;
import android.text.TextUtils;

import com.meituan.android.time.SntpClock;
import com.meituan.banma.shadow.ShadowUserInfo;
import com.meituan.banma.shadow.dao.ShadowPrefs;
import com.meituan.banma.shadow.model.BaseConfig;

public class ShadowContentBaseBean {

    public String uuid = "";      //一次策略配置请求的uuid，等同于一次密文上报的uuid
    public String businessid = "";//业务部门编号
    public String mtuserid;
    public String phone ;        //手机号
    public String cityid;         //城市id
    public String model = Build.MODEL;     //机型型号
    public int osversion = Build.VERSION.SDK_INT;  //安卓系统API级别
    public int ostype = 1;       //1表示安卓，默认值为1
    public String appversion;    //app版本号
    public int appversioncode;   //app版本号
    public String shadowversion = BaseConfig.SDK_VERSION;         //象智能体版本号
    public String timestamp ;      //上报时间戳（秒），整数表现形式

    /**
     * phone is always reset to "". App version and version code are fetched only while still empty
     * or zero, so a value set earlier survives a repeat call. timestamp is SntpClock milliseconds
     * divided by 1000 as text; for example, 12345678 ms gives "12345".
     */
    public void addCommonParam() {
        this.businessid = ShadowPrefs.getBusinessID();
        this.mtuserid = ShadowUserInfo.getMtuserid();
        this.phone = "";
        this.cityid = ShadowUserInfo.getCityId();
        if(TextUtils.isEmpty(appversion)) {
            this.appversion = ShadowPrefs.getAppversion();
        }
        if(appversioncode == 0) {
            this.appversioncode = ShadowPrefs.getAppversioncode();
        }
        this.timestamp = String.valueOf(SntpClock.currentTimeMillis()/ 1000);
    }
}
