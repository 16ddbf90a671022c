/*
 * Holds one address as a Gson-mapped bean with public fields and value-based equality. equals
 * requires the same class, the same addressType and the same positive city id, then decides by
 * type through AddressTypeChecker: coordinate-only types match at once, area types match by
 * areaId, and the rest need identical non-empty address text plus coordinates within
 * DOUBLE_ACCURACY. toString serializes through the shared Gson instance.
 */
package com.sankuai.meituan.address;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.meituan.android.base.GsonHolder;

@Keep
public class PTAddressInfo {

    public static final String CHANNEL_PT = "pt";

    /**
     * Tolerance for coordinate comparisons, roughly one millionth of a degree; latitudes
     * 31.2300000 and 31.2300005 differ by 5e-7 and count as equal.
     */
    static final float DOUBLE_ACCURACY = 1.0E-6f;

    /**
     * The JSON key "id" maps to addressId.
     */
    @SerializedName("id")
    public long addressId;
    public long areaId;
    public String areaName = "";
    public double latitude;
    public double longitude;
    public String address = "";
    public String name;
    public String phone;
    public long cityId;
    public String cityName = "";
    public String gender;
    public String houseNumber;
    public String extraData;

    // 地点类型
    public int addressType = 0;

    // 地址来源
    public PTAddressSource sourceType = PTAddressSource.SOURCE_TYPE_USER_CHOOSE;

    // 创建时间
    public long createTime;

    // 地址是从哪个渠道保存的
    public String channel = "";

    // 地址变化类型
    public int changeType;

    // 地址标签
    public AddressTag addressTag;

    // 坐标精度
    public float accuracy;

    // 地址标签Bean
    @Keep
    public static class AddressTag {

        // 标签id
        public int tagId;

        // 标签名称
        public String tagName;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        PTAddressInfo objAddressInfo = (PTAddressInfo) obj;
        if (objAddressInfo.addressType != addressType) {
            return false;
        }
        // Two distinct objects whose city id is zero or negative are never equal.
        if (objAddressInfo.cityId <= 0 || cityId <= 0 || objAddressInfo.cityId != cityId) {
            return false;
        }
        // Checking the other object's type is enough, since both types already matched.
        if (AddressTypeChecker.isCoordinateOnlyType(objAddressInfo.addressType)) {
            return true;
        }
        if (AddressTypeChecker.isAreaType(objAddressInfo.addressType) && objAddressInfo.areaId == areaId) {
            return true;
        }
        // Area types with different areaIds still fall through to this text and coordinate test.
        if (!TextUtils.isEmpty(objAddressInfo.address) && TextUtils.equals(objAddressInfo.address, address)) {
            if (Math.abs(objAddressInfo.latitude - latitude) <= DOUBLE_ACCURACY
                    && Math.abs(objAddressInfo.longitude - longitude) <= DOUBLE_ACCURACY) {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public String toString() {
        Gson gson = GsonHolder.gson;
        return gson.toJson(this);
    }

    /**
     * 是否为有效地址
     */
    public boolean isValidAddress() {
        // A coordinate within tolerance of zero, such as latitude 0.0, counts as unset.
        return !TextUtils.isEmpty(this.address)
                && Math.abs(this.latitude) > DOUBLE_ACCURACY
                && Math.abs(this.longitude) > DOUBLE_ACCURACY;
    }
}
