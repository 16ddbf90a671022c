/*
 * Static helpers that launch a share screen inside this app and pass a short result message back
 * to the launching screen. share and shareForResult register a one-shot ShareBroadcastReceiver
 * before starting the intent. It listens on a local action named after the activity's hash code.
 * The message store is a SparseArray keyed by a context's hash code, and init must create it
 * before putMessage stores anything.
 */
package com.sankuai.android.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.RestrictTo;
import android.support.annotation.StringRes;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.SparseArray;

import com.sankuai.android.share.util.CommonUtil;

public class ShareHelper {

    // 存储一次分享message，便捷性考虑，分享时非线程安全的
    private static SparseArray<String> sharedMessages;

    public static String getMessage(Context context) {
        // Returns an empty string when the store is absent, the key is missing or the stored value
        // is null or empty.
        String result = sharedMessages == null ? "" : sharedMessages.get(context.hashCode(),"");
        if (TextUtils.isEmpty(result)) {
            result = "";
        }
        return result;
    }

    public static void init() {
        if (ShareHelper.sharedMessages == null) {
            sharedMessages = new SparseArray<String>();
        }
    }

    public static void putMessage(int hashCode, String message) {
        if(sharedMessages != null) {
            sharedMessages.put(hashCode, message);
        }
    }

    public static void share(final Activity activity, Intent intent) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (intent == null) {
            return;
        }

        // The action name is the activity's hash code as text, for example "12345". The same value
        // goes into the filter extra for the started screen. The receiver is registered before the
        // activity starts, so no early broadcast is missed.
        String filter = Integer.toString(activity.hashCode());

        // Restricts the intent to this app's own package.
        intent.setPackage(activity.getPackageName());
        intent.putExtra("filter", filter);
        IntentFilter intentFilter = new IntentFilter(filter);
        ShareBroadcastReceiver broadcastReceiver = new ShareBroadcastReceiver(activity);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);
        localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
        CommonUtil.startActivitySafely(activity, intent);
    }

    public static void shareForResult(final Activity activity, Intent intent, int requestCode) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (intent == null) {
            return;
        }

        // Same registration as share; only the start call differs, so the result also comes back
        // through onActivityResult with requestCode.
        String filter = Integer.toString(activity.hashCode());

        intent.setPackage(activity.getPackageName());
        intent.putExtra("filter", filter);
        IntentFilter intentFilter = new IntentFilter(filter);
        ShareBroadcastReceiver broadcastReceiver = new ShareBroadcastReceiver(activity);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);
        localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
        CommonUtil.startActivityForResultSafely(activity, intent, requestCode);
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static void setMessage(Context context, @StringRes int messageId) {
        setMessage(context, context.getString(messageId));
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static void setMessage(Context context, String message) {
        ShareHelper.putMessage(context.hashCode(), message);
    }

    public static void clearMessage(Context context) {
        if(sharedMessages != null) {
            sharedMessages = null;
        }
    }
}
