/*
 * Formats behaviour-recorder events as verbose log lines under the tag "Behavior", and lists the
 * app's running processes as a JSON array of names. printAll reads the DataKeeper's clicks,
 * inputs, touches and accelerometer samples only while MFLog reports logging as enabled, so it
 * skips those reads otherwise. The per-event print methods build their string on every call.
 */
package com.meituan.android.yoda.model.behavior;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.meituan.android.yoda.model.behavior.collection.DataKeeper;
import com.meituan.android.yoda.util.MFLog;
import com.meituan.android.yoda.util.ViewUtil;

import org.json.JSONArray;

import java.util.List;

/**
 * Writes what the behaviour recorder collects to the log, while logging is on.
 */
public final class Printer {
    private static final String TAG = "Behavior";

    /**
     * No instances; every method is static.
     */
    private Printer() {
    }

    public static void printInput(String viewId, String event) {
        MFLog.logVerbose(TAG, "input " + viewId + ": " + event);
    }

    public static void printClick(View view, MotionEvent event) {
        // getRawX and getRawY are screen coordinates, not coordinates inside the view.
        MFLog.logVerbose(TAG, "click " + ViewUtil.getViewId(view) + " at " + event.getRawX() + "," + event.getRawY());
    }

    public static void printSlide(View view) {
        MFLog.logVerbose(TAG, "slide " + ViewUtil.getViewId(view));
    }

    public static void printSkippedMove() {
        MFLog.logVerbose(TAG, "move skipped");
    }

    public static void printAll() {
        if (MFLog.isEnabled()) {
            DataKeeper keeper = DataKeeper.getInstance();
            MFLog.logVerbose(TAG, "clicks " + keeper.getClicks(false) + " inputs " + keeper.getInputs(false)
                    + " touches " + keeper.getTouches(false) + " accelerators " + keeper.getAccelerators(false));
        }
    }

    /**
     * The app's running processes, as a JSON array of their names.
     */
    public static String describe(Application application) {
        JSONArray names = new JSONArray();
        ActivityManager manager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing ActivityManager or a null process list yields "[]" instead of an error.
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                names.put(process.processName);
            }
        }
        return names.toString();
    }
}
