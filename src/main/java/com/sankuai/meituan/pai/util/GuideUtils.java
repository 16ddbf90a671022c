/*
 * Remembers whether each beginner guide has been shown, for the home page, task map, task detail
 * and new-task screens. Each screen has a getter that reads its flag through SpUtils with false as
 * the default, and a setter that writes true. No method here writes false, so once set, a flag
 * stays set as far as this class goes.
 */
package com.sankuai.meituan.pai.util;

import android.content.Context;

/**
 * 各新手引导
 */

public class GuideUtils {

    /**
     * Each key names a stored flag; a renamed key no longer matches flags written under the old
     * name, so its getter returns false again.
     */
    public static final String HOME = "guide_shown_status_home";
    public static final String TASK_MAP = "guide_shown_status_task_map";
    public static final String TASK_DETAIL = "guide_shown_status_task_detail";
    public static final String NEW_POI = "guide_shown_status_new_poi";

    /**
     * 是否已经展示过首页上的新手引导
     */
    public static boolean isHomeGuideAlreadyShown(Context context) {
        return SpUtils.getBoolean(context, HOME, false);
    }

    /**
     * 是否已经任务地图上的新手引导
     */
    public static boolean isTaskMapGuideAlreadyShown(Context context) {
        return SpUtils.getBoolean(context, TASK_MAP, false);
    }

    /**
     * 是否已经任务详情上的新手引导
     */
    public static boolean isTaskDetailGuideAlreadyShown(Context context) {
        return SpUtils.getBoolean(context, TASK_DETAIL, false);
    }

    /**
     * 是否已经新建任务上的新手引导
     */
    public static boolean isNewPoiGuideAlreadyShown(Context context) {
        return SpUtils.getBoolean(context, NEW_POI, false);
    }

    /**
     * 已经展示过首页上的新手引导
     */
    public static void setHomeGuideAlreadyShown(Context context) {
        SpUtils.putBoolean(context, HOME, true);
    }

    /**
     * 已经展示过任务地图上的新手引导
     */
    public static void setTaskMapGuideAlreadyShown(Context context) {
        SpUtils.putBoolean(context, TASK_MAP, true);
    }

    /**
     * 已经展示过任务详情上的新手引导
     */
    public static void setTaskDetailGuideAlreadyShown(Context context) {
        SpUtils.putBoolean(context, TASK_DETAIL, true);
    }

    /**
     * 已经展示过新建任务上的新手引导
     */
    public static void setNewPoiGuideAlreadyShown(Context context) {
        SpUtils.putBoolean(context, NEW_POI, true);
    }
}
