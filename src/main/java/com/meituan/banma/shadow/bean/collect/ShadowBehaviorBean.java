/*
 * Report body for one grab session: the bill number, start, end and elapsed times, touch
 * statistics for each view, and a text list of the interfaces reported.
 */
package com.meituan.banma.shadow.bean.collect;

import java.util.List;

public class ShadowBehaviorBean extends ShadowContentBaseBean{
    public String billId; //抓单详情中的运单号
    public long startTime; //抓单开始时间
    public long endTime; //抓单结束时间
    public long costTime ; //抓单耗时
    public List<Action> action; //触摸点详情
    public String networkInterface; //本次抓单时象智能体上报的接口列表及上报次数

    /**
     * Sets only the shared fields, so callers must fill the session fields afterwards.
     */
    public ShadowBehaviorBean() {
        addCommonParam();
    }

    /**
     * costTime is stored as given; it is not worked out from endTime minus startTime.
     */
    public ShadowBehaviorBean(String billId, long startTime, long endTime, long costTime, List<Action> action, String networkInterface) {
        addCommonParam();
        this.billId = billId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.costTime = costTime;
        this.action = action;
        this.networkInterface = networkInterface;
    }

}
