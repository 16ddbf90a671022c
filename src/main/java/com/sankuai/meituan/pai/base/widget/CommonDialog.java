/*
 * AlertDialogBuilder wraps the platform AlertDialog.Builder so that each setter returns the
 * subclass type, letting a chain of title, message and button calls end in build(), which creates
 * the dialog without showing it.
 */
package com.sankuai.meituan.pai.base.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The app's dialogs. AlertDialogBuilder is the system builder with short names for the parts the
 * screens set.
 */
public class CommonDialog {

    public static class AlertDialogBuilder extends AlertDialog.Builder {

        public AlertDialogBuilder(Context context) {
            super(context);
        }

        /**
         * Takes a string resource id, like the other int overloads here.
         */
        public AlertDialogBuilder title(int titleId) {
            setTitle(titleId);
            return this;
        }

        public AlertDialogBuilder message(int messageId) {
            setMessage(messageId);
            return this;
        }

        /**
         * This overload is for text built at run time rather than a resource.
         */
        public AlertDialogBuilder message(CharSequence message) {
            setMessage(message);
            return this;
        }

        public AlertDialogBuilder positiveButton(int textId, DialogInterface.OnClickListener listener) {
            setPositiveButton(textId, listener);
            return this;
        }

        public AlertDialogBuilder negativeButton(int textId, DialogInterface.OnClickListener listener) {
            setNegativeButton(textId, listener);
            return this;
        }

        public AlertDialog build() {
            return create();
        }
    }
}
