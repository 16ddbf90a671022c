package com.sankuai.meituan.pai.webknb;

import com.meituan.uuid.GetUUID;
import com.sankuai.common.utils.UniqueDeviceId;
import com.sankuai.meituan.android.knb.KNBWebManager;
import com.sankuai.meituan.pai.base.PaiApplication;
import com.sankuai.meituan.pai.location.RealTimeLocation;
import com.sankuai.meituan.pai.login.LoginUtil;

/**
 * 拍KNB 配置信息
 */

public class PaiKNBEnvironment implements KNBWebManager.IEnvironment {

    /**
     * 获取 token（token是Android自己的登录功能独有，其他方不用管）
     *
     * @return token
     */
    @Override
    public String getAppToken() {
        // Returns the login token. getSessionId() returns the same value.
        return  LoginUtil.getInstance(PaiApplication.getAppContext()).getToken();
    }

    @Override
    public String getAppName() {
        return null;
    }

    /**
     * 获取位置信息,纬度
     *
     * @return 纬度信息
     */
    public String getLatitude() {
        // Reads the location on every call, so getLocation() must not be null. Concatenation turns
        // the number into text, so a latitude of 39.9 becomes "39.9".
        return ""+RealTimeLocation.getInstance(PaiApplication.getAppContext()).getLocation().getLatitude();
    }

    /**
     * 获取位置信息,经度
     *
     * @return 经度信息
     */
    public String getLongitude() {
        // Same as getLatitude(): the location is read fresh and must not be null.
        return ""+RealTimeLocation.getInstance(PaiApplication.getAppContext()).getLocation().getLongitude();
    }

    /**
     * 获取 uuid
     *
     * @return uuid
     */
    @Override
    public String getUuid() {
        return GetUUID.getInstance().getUUID(PaiApplication.getAppContext());
    }

    @Override
    public String getChannelId() {
        return null;
    }

    @Override
    public String getCityId() {
        return null;
    }

    @Override
    public String getUnionid() {
        return null;
    }

    /**
     * 获取用户 id
     *
     * @return 用户 id
     */
    @Override
    public String getUserId() {
        // Concatenation turns whatever getUserId returns into text, so an id of 123 becomes "123".
        return ""+LoginUtil.getInstance(PaiApplication.getAppContext()).getUserId();
    }

    @Override
    public String getPushToken() {
        return null;
    }

    /**
     * 获取 DeviceIdentifier
     *
     * @return deviceId
     */
    @Override
    public String getDeviceId() {
        return UniqueDeviceId.getDeviceId(PaiApplication.getAppContext());
    }

    @Override
    public String getExtraParams() {
        return "paidian://web";
    }

    /**
     * 获取 PaiCookie
     *
     * @return PaiCookie
     */
    @Override
    public String getSessionId() {
        return LoginUtil.getInstance(PaiApplication.getAppContext()).getToken();
    }

    /**
     * 获取 version code
     *
     * @return version code
     */
    @Override
    public String getClientInfo() {
        // Hard-coded as 11420, so it does not follow the installed package version.
        return String.valueOf(11420);
    }
}
