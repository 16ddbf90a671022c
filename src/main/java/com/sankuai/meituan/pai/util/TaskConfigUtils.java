package com.sankuai.meituan.pai.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.sankuai.meituan.pai.model.OutingTaskDistanceRule;
import com.sankuai.meituan.pai.model.RoadTaskRule;

/**
 * The task rules that the server's config hands out (the launcher's config fetch saves them), kept
 * in the app's preferences for the camera to check a street shoot against.
 */
public class TaskConfigUtils {

    private static final String PREFS = "task_config";
    private static final String KEY_ROAD_TASK_RULE = "road_task_rule";
    private static final String KEY_OUTING_TASK_DISTANCE_RULE = "outing_task_distance_rule";
    private static final String KEY_NATIVE_MD5_CHECK = "native_md5_check_enabled";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void saveRoadTaskRule(Context context, RoadTaskRule[] rules) {
        prefs(context).edit().putString(KEY_ROAD_TASK_RULE, new Gson().toJson(rules)).apply();
    }

    public static void saveOutingTaskDistanceRule(Context context, OutingTaskDistanceRule[] rules) {
        prefs(context).edit().putString(KEY_OUTING_TASK_DISTANCE_RULE, new Gson().toJson(rules)).apply();
    }

    public static void saveNativeMd5CheckEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_NATIVE_MD5_CHECK, enabled).apply();
    }

    /** The saved rule with this code, or null when none was saved. */
    public static RoadTaskRule readRuleByCode(Context context, String code) {
        String json = prefs(context).getString(KEY_ROAD_TASK_RULE, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        RoadTaskRule[] rules = new Gson().fromJson(json, RoadTaskRule[].class);
        if (rules != null) {
            for (RoadTaskRule rule : rules) {
                if (rule != null && TextUtils.equals(code, rule.code)) {
                    return rule;
                }
            }
        }
        return null;
    }

    /** The distance limit (metres) of the saved rule for this task type; none saved: no limit. */
    public static int getTaskDistanceLimit(Context context, int taskType) {
        String json = prefs(context).getString(KEY_OUTING_TASK_DISTANCE_RULE, null);
        OutingTaskDistanceRule[] rules = TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, OutingTaskDistanceRule[].class);
        if (rules != null) {
            for (OutingTaskDistanceRule rule : rules) {
                if (rule != null && rule.taskType == taskType) {
                    return rule.distanceLimit;
                }
            }
        }
        return Integer.MAX_VALUE;
    }
}
