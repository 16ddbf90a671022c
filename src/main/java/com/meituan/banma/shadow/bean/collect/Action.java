/*
 * Holds touch statistics for one view from a single collection; ShadowBehaviorBean carries a list
 * of these as its action field.
 */
package com.meituan.banma.shadow.bean.collect;

public class Action {
    public String viewId; //记录触摸数据点
    public String xyVariance; //触摸中xy坐标的方差
    public String pressureVariance;   //触摸的压力值的方差
    public long tooltypeUnknownCount;      //TOOL_TYPE_UNKNOWN 事件的数量
    public String tapDeltaTimeExpectation;      //触摸事件间隔均值
    public long shortTapDeltaTimeCount;   //单次数据采集中连续触摸事件间隔太小的次数
    public long noTapDeltaTimeCount;    //noTap数量统计

    /**
     * Copies each argument into the field of the same name. The variances and the interval mean
     * arrive as already formatted strings, while the three counts stay numeric.
     */
    public Action(String viewId, String xyVariance, String pressureVariance, long tooltypeUnknownCount, String tapDeltaTimeExpectation, long shortTapDeltaTimeCount, long noTapDeltaTimeCount) {
        this.viewId = viewId;
        this.xyVariance = xyVariance;
        this.pressureVariance = pressureVariance;
        this.tooltypeUnknownCount = tooltypeUnknownCount;
        this.tapDeltaTimeExpectation = tapDeltaTimeExpectation;
        this.shortTapDeltaTimeCount = shortTapDeltaTimeCount;
        this.noTapDeltaTimeCount = noTapDeltaTimeCount;
    }
}
