/*
 * Report body for location requests. It holds counts, start, end and cost times, plus the minimum
 * interval and distance settings read from LocationRecord when the bean is built.
 */
package com.meituan.banma.shadow.bean.collect;

import com.meituan.banma.shadow.session.LocationRecord;

public class ShadowLocationBean extends ShadowContentBaseBean {
    public long mockCount;
    public long count;
    public long startTime;  //第一次请求定位结果
    public long endTime;  //获取定位服务状态结果
    public long costTime ;    //两次请求间的时间差
    public int interval;  //两次定位结果的最小间隔时间（秒）
    public int distance; //两次定位结果的最小间隔距离（米）

    /**
     * interval and distance are copied as primitives, so later changes to LocationRecord's static
     * values do not reach an existing bean.
     */
    public ShadowLocationBean() {
        addCommonParam();
        interval = LocationRecord.locationChangedInterval;
        distance = LocationRecord.locationChangedDistance;
    }

    /**
     * mockCount stays 0 in both constructors unless a caller assigns it afterwards.
     */
    public ShadowLocationBean(long startTime, long endTime, long costTime, long count) {
        addCommonParam();
        this.startTime = startTime;
        this.endTime = endTime;
        this.costTime = costTime;
        this.count = count;
        interval = LocationRecord.locationChangedInterval;
        distance = LocationRecord.locationChangedDistance;
    }

}
