package com.dianping.nvnetwork.debug;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * Stand-in for the network SDK's debug panel (not served): a small floating label over the
 * screen that opened it, until it is dismissed. The SDK's own panel (its tunnels' state and
 * request log) is not rebuilt.
 */
public final class NVNetworkDebugFloatView {

    private static WeakReference<TextView> shown = new WeakReference<>(null);

    private NVNetworkDebugFloatView() {
    }

    public static void show(Activity activity) {
        dismiss();
        TextView panel = new TextView(activity);
        panel.setText("Shark debug");
        panel.setTextColor(Color.WHITE);
        panel.setBackgroundColor(0xCC333333);
        panel.setPadding(16, 8, 16, 8);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(panel,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
        shown = new WeakReference<>(panel);
    }

    public static void dismiss() {
        TextView panel = shown.get();
        if (panel != null && panel.getParent() != null) {
            ((ViewGroup) panel.getParent()).removeView(panel);
        }
        shown = new WeakReference<>(null);
    }
}
