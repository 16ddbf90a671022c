package com.sankuai.meituan.pai.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.sankuai.meituan.pai.base.PaiApplication;
import com.sankuai.meituan.pai.login.LoginUtil;

/**
 * The signed-in account's local state: the user id the server gives this app's account, the
 * street tasks submitted from this device, and the debug page's switches that apply to it.
 */
public class AccountUtils {

    private static final String NAME = "pai_account";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_SUBMITTED_TASK = "submitted_task_";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** 0 until saveUserId has stored one. */
    public static long getUserId(Context context) {
        return prefs(context).getLong(KEY_USER_ID, 0);
    }

    public static void saveUserId(Context context, long userId) {
        prefs(context).edit().putLong(KEY_USER_ID, userId).apply();
    }

    /** Keeps when the task was submitted, until removeTaskRecord or clearAccount drops it. */
    public static void recordSubmittedTask(Context context, String taskId) {
        prefs(context).edit().putLong(KEY_SUBMITTED_TASK + taskId, System.currentTimeMillis()).apply();
    }

    public static void removeTaskRecord(Context context, String taskId) {
        prefs(context).edit().remove(KEY_SUBMITTED_TASK + taskId).apply();
    }

    /** Signs out and forgets the account's user id and task records. */
    public static void clearAccount(Context context) {
        LoginUtil.getInstance(context).logout();
        prefs(context).edit().clear().apply();
    }

    /** The business id the app registers with its SDKs. */
    public static int getBusinessId(Context context) {
        return PaiApplication.APP_ID;
    }

    /** The debug page's Debug switch; off until it is turned on. */
    public static boolean isDebugToolEnabled(Context context) {
        return SharedPreferencesUtils.getDebugFlag(context);
    }

    /** The debug page's street photo check switch; on until it is turned off. */
    public static boolean isLocationCheckEnabled() {
        return SharedPreferencesUtils.isStreetPhotoNeedCheck();
    }
}
