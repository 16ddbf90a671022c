/*
 * Public entry point to the behavior recording. Each method forwards to Driver, to DataKeeper or
 * to Recycler. bindActivity also prints the collected state after hooking, and recycle tears down
 * all collection state.
 */
package com.meituan.android.yoda.model.behavior;

import android.app.Dialog;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.meituan.android.yoda.model.behavior.collection.DataKeeper;

import java.util.HashMap;

public class Recorder {

    public static void recycle() {
        Recycler.releaseAll();
    }

    public static void bindDialog(final Dialog dialog) {
        Driver.hookDialog(dialog);
    }

    public static void bindActivity(final FragmentActivity activity) {
        Driver.hookActivity(activity);

        Printer.printAll();
    }

    public static void recordEvent(View view, String eventString) {
        Driver.recordEvent(view, eventString);
    }

    /**
     * Adds an encrypted "_token" entry to params, which is built from the collected behavior and
     * signed over the current entries, unless params already has one.
     */
    public static void appendToken(final @NonNull HashMap<String, String> params) {
        DataKeeper.getInstance().generateToken(params);
    }

    public static void bindViewInput(final View contentView) {
        Driver.bindView(contentView);
    }
}
