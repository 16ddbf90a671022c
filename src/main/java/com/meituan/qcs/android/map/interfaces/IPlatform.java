/*
 * Lets a caller read and choose which map provider, as an AbstractMapView.Platform value, backs
 * the map.
 */
package com.meituan.qcs.android.map.interfaces;

import com.meituan.qcs.android.map.AbstractMapView;

public interface IPlatform {

    /**
     * 以当前地图的数据调用在哪家地图上
     *
     * @return 在哪家地图上的枚举类型
     */
    AbstractMapView.Platform getPlatform();

    /**
     * 设置用哪家地图
     */
    void setPlatform(AbstractMapView.Platform mPlatform);
}
