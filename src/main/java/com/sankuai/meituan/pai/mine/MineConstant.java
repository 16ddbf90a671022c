/*
 * Holds two string constants naming action types, shared by code in this package.
 */
package com.sankuai.meituan.pai.mine;

public class MineConstant {

    public static final String WAIT_POI_ACTION_TYPE = "action.type.service.wait_poi";

    // 进行中等待
    public static final String PROGRESS_WAIT_ACTION_TYPE = "action.type.progress.wait";

}
