/*
 * Wraps the support AlertDialog.Builder. Each setter passes its value on and returns this for
 * chaining, and build creates the dialog without showing it.
 */
package com.meituan.android.yoda.widget.tool;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

/**
 * Builds a list dialog: a title, the items to choose from and a negative button.
 */
public final class AdapterDialogBuilder {
    private final AlertDialog.Builder builder;

    private AdapterDialogBuilder(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public static AdapterDialogBuilder create(Context context) {
        return new AdapterDialogBuilder(context);
    }

    /**
     * The listener receives the index of the tapped entry in items as which.
     */
    public AdapterDialogBuilder setItems(String[] items, DialogInterface.OnClickListener listener) {
        builder.setItems(items, listener);
        return this;
    }

    public AdapterDialogBuilder setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public AdapterDialogBuilder setNegativeButton(String text, final View.OnClickListener listener) {
        // Adapts a View listener to the dialog's button callback. The listener gets a null view,
        // and with a null listener the button just closes the dialog.
        builder.setNegativeButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onClick(null);
                }
            }
        });
        return this;
    }

    /**
     * Each call creates a new dialog from the same settings.
     */
    public AlertDialog build() {
        return builder.create();
    }
}
