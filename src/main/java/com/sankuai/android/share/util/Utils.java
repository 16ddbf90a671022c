/*
 * Small helpers: a null-safe emptiness test for collections, and setText, which either shows a
 * TextView with its text or hides it.
 */
package com.sankuai.android.share.util;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.Collection;

public class Utils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /** Shows the text, or hides the view when there is none. */
    public static void setText(TextView view, String text) {
        // TextUtils.isEmpty covers both null and empty strings; GONE also frees the view's space
        // in the layout.
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }
}
