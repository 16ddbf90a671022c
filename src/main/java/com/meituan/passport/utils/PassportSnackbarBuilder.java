/*
 * Each overload makes a LENGTH_SHORT snackbar. The activity forms find the activity's content view
 * and pass it to the view forms.
 */
package com.meituan.passport.utils;

import android.app.Activity;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.view.View;

/**
 * The short messages of the passport screens (an error of the server, a done step).
 */
public final class PassportSnackbarBuilder {

    private PassportSnackbarBuilder() {
    }

    public static Snackbar make(View view, CharSequence text) {
        // A null text becomes an empty string, so the snackbar shows blank instead of being handed
        // null.
        return Snackbar.make(view, text == null ? "" : text, Snackbar.LENGTH_SHORT);
    }

    public static Snackbar make(View view, @StringRes int text) {
        return Snackbar.make(view, text, Snackbar.LENGTH_SHORT);
    }

    public static Snackbar make(Activity activity, CharSequence text) {
        // android.R.id.content is the frame holding the activity's layout, which anchors the
        // snackbar there.
        return make(activity.findViewById(android.R.id.content), text);
    }

    public static Snackbar make(Activity activity, @StringRes int text) {
        return make(activity.findViewById(android.R.id.content), text);
    }
}
