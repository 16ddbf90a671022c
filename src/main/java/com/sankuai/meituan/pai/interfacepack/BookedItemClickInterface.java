package com.sankuai.meituan.pai.interfacepack;

import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.pai.data.model.GetNewTaskData;

/**
 * 已预约项目item 点击事件，
 */
public interface BookedItemClickInterface<T> {
    /**
     * item 点击
     */
    void onItemClick(T data, int position);

    /**
     * 位置 点击
     */
    void onLocationItemClick(LatLng latLng,String address);


    /**
     * 触发新项目弹窗
     */
    void onNewTaskClick(GetNewTaskData taskData);
}
