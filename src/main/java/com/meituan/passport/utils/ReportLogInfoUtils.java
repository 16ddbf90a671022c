package com.meituan.passport.utils;

import android.content.Context;

import com.meituan.passport.exception.monitor.ExceptionMonitor;
import com.meituan.passport.pojo.User;

/**
 * Reports the account events that the monitoring follows: a logout (whether a token went with it,
 * and its type) and the user that a login or token refresh kept (by id, and what kept it: 1 a
 * token refresh, 2 a login in a web page).
 */
public final class ReportLogInfoUtils {

    private ReportLogInfoUtils() {
    }

    public static void reportLogout(String token, int type) {
        ExceptionMonitor.getInstance().report("logout_info",
                "type " + type + ", token " + (token == null || token.isEmpty() ? "absent" : "present"));
    }

    public static void reportUserInfo(Context context, User user, int source) {
        ExceptionMonitor.getInstance().report("user_info",
                "user " + (user == null ? "none" : String.valueOf(user.id)) + ", source " + source);
    }
}
