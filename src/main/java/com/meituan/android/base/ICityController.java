/*
 * Declares the operations for reading and changing the selected city, the hotel city, the located
 * city and recent cities, along with the preference keys used to store them. getHotelCityId
 * returns a String although setHotelCityId takes a long, so callers convert between the two.
 */
package com.meituan.android.base;

import android.content.Context;

import com.meituan.android.common.locate.AddressResult;
import com.sankuai.meituan.model.dao.City;

import java.util.List;

public interface ICityController {
    /**
     * Every key except HOTEL_CITY_ID_KEY starts with CITY_PREFIX.
     */
    public static final String LOCATE_CITY_ID_KEY = "city_locate_city_id";//定位的城市的ID。
    public static final String HOTEL_CITY_ID_KEY = "hotel_city_id";//酒店城市ID。
    public static final String CITY_ID_KEY = "city_id";//当前城市ID。
    public static final String RECENT_CITY_KEY = "city_recent_city";//最近访问的城市信息。
    public static final String LOCATE_TIME_KEY = "city_locate_time";//定位完成的时间。
    /**
     * Matches the start of the city_ keys above but not the hotel key.
     */
    public static final String CITY_PREFIX= "city_";

    City getCurrentCity();

    City getCityById(long cityId);

    City getCityByAddress(AddressResult address);

    /**
     * 保存当前选择的城市ID
     */
    void saveCityId(long cityId, Context context);

    /**
     * 设置当前选择的城市
     */
    void setCity(City city);

    /**
     * 获取当前选择的城市Id
     */
    long getCityId();

    /**
     * 获取当前选择的Hotel城市Id
     */
    String getHotelCityId();

    /**
     * 设置当前选择的Hotel城市Id
     */
    void setHotelCityId(long hotelCityId);

    /**
     * 设置当前选择的城市Id
     */
    void setCityId(long cityId);

    /**
     * 获取最近选择的城市信息
     */
    List<City> getRecentCities();

    /**
     * 获取最近选择的城市名称
     */
    String getRecentCityName();

    /**
     * 获取定位的城市Id
     */
    long getLocateCityId();

    /**
     * 获取上次定位的时间
     */
    long getLocateTime();

    /**
     * 城市定位是否完成
     */
    boolean isLocated();

    /**
     * 当前选择的城市是否已变更
     */
    boolean isCityChanged();
}
