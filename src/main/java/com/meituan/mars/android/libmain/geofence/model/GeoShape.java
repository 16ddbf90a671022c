package com.meituan.mars.android.libmain.geofence.model;

import android.location.Location;

//围栏类
public abstract class GeoShape {

    //理论上最大可获取的定位精度
    protected static final int MAX_ACCURACY = 200;

    /**
     * 可用性校验方法，子形需要根据边的数据来判断子形的合法性
     */
    public abstract boolean isValid();

    /**
     * 判断当前位置是否在子形内
     *
     * @param location       当前位置的信息
     * @param ignoreAccuracy 是否忽略坐标点精度
     * @return 当前位置信息的坐标点是否在子形中 true 在子形中，false 不在子形中
     */
    public boolean contains(Location location, boolean ignoreAccuracy) {
        // The Location's accuracy is carried into the GeoPoint. Out-of-range coordinates throw
        // IllegalArgumentException.
        return contains(new GeoPoint(location), ignoreAccuracy);
    }

    /**
     * 判断坐标点是否在子形内
     *
     * @param geoPoint       坐标点
     * @param ignoreAccuracy 是否忽略坐标点精度
     * @return 是否在当前子形内
     */
    public abstract boolean contains(GeoPoint geoPoint, boolean ignoreAccuracy);

    /**
     * 是否和传入图形相等
     *
     * @param geoShape 被比较的图形
     * @return 两图形是否相等
     */
    protected abstract boolean isSameShape(Object geoShape);

    @Override
    public boolean equals(Object obj) {
        // Each subclass decides equality in isSameShape and accepts only its own type, so a circle
        // never equals a polygon.
        return isSameShape(obj);
    }
}
