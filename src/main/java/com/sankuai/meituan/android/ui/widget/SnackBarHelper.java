/*
 * Passes a short message from a launched activity back to the activity that started it, to be
 * shown there as a snackbar. The starter calls one of the start methods. That method tags the
 * intent with a filter string made from the starter's hash code and registers a SnackBarReceiver
 * for that action on the local broadcast bus. The launched activity stores its text through
 * putMessage, keyed by its own hash code. finishWithMessage then reads and clears that entry,
 * broadcasts it under the filter from its intent, and finishes.
 */
package com.sankuai.meituan.android.ui.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.StringRes;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.SparseArray;

public class SnackBarHelper {

    /**
     * Shared by all callers and keyed by a context's hashCode; an entry stays until removed or
     * cleared.
     */
    private static SparseArray<String> messages = new SparseArray<String>();

    public static final String EXTRA_SHOW_BOTTOM = "showBottom";

    public static final String EXTRA_MESSAGE = "message";

    public static final String EXTRA_FILTER = "filter";

    public static void removeMessage(int key) {
        messages.remove(key);
    }

    public static void putMessage(int key, String message) {
        messages.put(key, message);
    }

    /**
     * Must run on the launched activity, since getMessage and clearMessage use this instance's
     * hash code; with no stored text an empty string is sent, which the receiver ignores.
     */
    public static void finishWithMessage(final Activity activity) {
        final String message = getMessage(activity);
        clearMessage(activity);
        sendMessageAndFinish(activity, message);
    }

    public static void startActivityForSnack(Activity activity, Intent intent) {
        if (activity != null && !activity.isFinishing() && intent != null) {
            // Example: a starter whose hashCode is 305419896 gets filter "305419896", used both as
            // the extra and as the broadcast action, so only its own receiver matches.
            final String filter = Integer.toString(activity.hashCode());
            intent.putExtra(EXTRA_FILTER, filter);
            IntentFilter broadcastFilter = new IntentFilter(filter);
            SnackBarReceiver snackBarReceiver = new SnackBarReceiver(activity);
            LocalBroadcastManager.getInstance(activity).registerReceiver(snackBarReceiver, broadcastFilter);
            // On a failed launch the receiver is removed again so it is not left registered with
            // nothing to answer it.
            if (!startActivitySafely(activity, intent)) {
                LocalBroadcastManager.getInstance(activity).unregisterReceiver(snackBarReceiver);
            }
        }
    }

    public static void startActivityForSnackResult(Activity activity, Intent intent,
            int requestCode) {
        if (activity != null && !activity.isFinishing() && intent != null) {
            final String filter = Integer.toString(activity.hashCode());
            intent.putExtra(EXTRA_FILTER, filter);
            IntentFilter broadcastFilter = new IntentFilter(filter);
            SnackBarReceiver snackBarReceiver = new SnackBarReceiver(activity);
            LocalBroadcastManager.getInstance(activity).registerReceiver(snackBarReceiver, broadcastFilter);
            if (!startActivityForResultSafely(activity, intent, requestCode)) {
                LocalBroadcastManager.getInstance(activity).unregisterReceiver(snackBarReceiver);
            }
        }
    }

    public static void sendMessageAndFinish(Activity activity, String message) {
        if (activity != null) {
            Intent intent = activity.getIntent();
            // The filter and bottom flag come from this activity's launching intent; without a
            // filter nothing is broadcast, but the activity still finishes.
            String filter = intent.getStringExtra(EXTRA_FILTER);
            boolean showBottom = intent.getBooleanExtra(EXTRA_SHOW_BOTTOM, false);
            if (!TextUtils.isEmpty(filter)) {
                Intent msgIntent = new Intent();
                msgIntent.putExtra(EXTRA_MESSAGE, message);
                msgIntent.putExtra(EXTRA_SHOW_BOTTOM, showBottom);
                msgIntent.setAction(filter);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(msgIntent);
            }
            activity.finish();
        }
    }

    public static void clearMessage(Context context) {
        messages.remove(context.hashCode());
    }

    public static void putMessage(Context context, @StringRes int strId) {
        putMessage(context, context.getString(strId));
    }

    public static void putMessage(Context context, String message) {
        putMessage(context.hashCode(), message);
    }

    /**
     * Returns true only if startActivity returned without throwing; any exception is printed and
     * reported as false.
     */
    private static boolean startActivitySafely(Context context, Intent intent) {
        boolean started = false;
        try {
            context.startActivity(intent);
            started = true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return started;
    }

    /**
     * Returns false only when startActivityForResult throws; otherwise true.
     */
    private static boolean startActivityForResultSafely(Context context, Intent intent,
            int requestCode) {
        if (context instanceof Activity) {
            try {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    public static String getMessage(Context context) {
        String message = messages.get(context.hashCode());
        // A missing entry and an empty one both come back as "" rather than null.
        return TextUtils.isEmpty(message) ? "" : message;
    }
}
