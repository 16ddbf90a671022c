/*
 * Holds a partner's settings as parsed from JSON: id, name, a registration flag, default user
 * info, a refund deadline, and limits on room count and remaining time. Only maxRemainTime can be
 * changed after parsing.
 */
package com.sankuai.model.hotel.request.booking;

import com.google.gson.annotations.SerializedName;
import com.sankuai.meituan.model.JsonBean;

@JsonBean
public class PartnerInfo {

    @SerializedName("partnerId") long id;

    @SerializedName("partnerName") String name;

    /**
     * Arrives as an int under needUserInfo. needRegister() treats only 1 as true, so 0 or any
     * other value means no registration.
     */
    @SerializedName("needUserInfo") int needRegister;

    UserInfo userInfo;

    String refundDeadline;

    int maxRoomCount;

    int maxRemainTime;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean needRegister() {
        return needRegister == 1;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public String getRefundDeadline() {
        return refundDeadline;
    }

    public int getMaxRoomCount() {
        return maxRoomCount;
    }

    public int getMaxRemainTime() {
        return maxRemainTime;
    }

    public void setMaxRemainTime(int maxRemainTime) {
        this.maxRemainTime = maxRemainTime;
    }

    @JsonBean
    public static class UserInfo {
        // 协议用户姓名
        public String name;
        // 客人电话
        public String phone;
        // 支付人姓名
        public String contactorName;
        // 支付手机号
        public String contactorPhone;

    }

}
