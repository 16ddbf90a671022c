/*
 * Shows a content view in a Dialog of a given style, with a minimum size given in dp and turned
 * into pixels. Its Builder inflates the common layout once, and each setter changes that one view
 * directly. The dialog is created on the first show and then kept, so later setters still change a
 * dialog that is already showing. isShowing and dismiss act on that kept dialog.
 */
package com.meituan.android.yoda.widget.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.meituan.android.yoda.R;

/**
 * A dialog showing the given view, sized in dp (200 x 200 at least). Its Builder shows a title,
 * a message and one or two buttons (layout yoda_common_dialog_layout).
 */
public class CommonDialog extends Dialog {

    public CommonDialog(Activity activity, int width, int height, View view, int style) {
        super(activity, style);
        setContentView(view);
        // dp to pixels, truncated: 200 dp at density 2.75 gives 550 px.
        view.setMinimumWidth((int) (width * activity.getResources().getDisplayMetrics().density));
        view.setMinimumHeight((int) (height * activity.getResources().getDisplayMetrics().density));
    }

    public static class Builder {
        private final Activity activity;
        private final View view;
        private CommonDialog dialog;

        public Builder(Activity activity) {
            this.activity = activity;
            // Inflated once per builder, and every setter finds its child by id in this view.
            this.view = View.inflate(activity, R.layout.yoda_common_dialog_layout, null);
        }

        /**
         * Null until the first show.
         */
        public Dialog getDialog() {
            return dialog;
        }

        public boolean isShowing() {
            return dialog != null && dialog.isShowing();
        }

        public void dismiss() {
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        public Builder setMessage(String message, int textSize) {
            TextView text = view.findViewById(R.id.message);
            text.setText(message);
            // setTextSize with no unit takes sp.
            text.setTextSize(textSize);
            return this;
        }

        public Builder setTitleVisibility(int visibility) {
            view.findViewById(R.id.title).setVisibility(visibility);
            return this;
        }

        public Builder setPositiveButton(String text, int textSize, View.OnClickListener listener) {
            return setButton(R.id.confirm, text, textSize, listener);
        }

        public Builder setNegativeButton(String text, int textSize, View.OnClickListener listener) {
            return setButton(R.id.cancel, text, textSize, listener);
        }

        /**
         * Leaves only the negative button.
         */
        public Builder setSingleButton() {
            // Only hides the confirm button. A later setPositiveButton makes it visible again, so
            // call this after the button setters.
            view.findViewById(R.id.confirm).setVisibility(View.GONE);
            return this;
        }

        private Builder setButton(int id, String text, int textSize, View.OnClickListener listener) {
            TextView button = view.findViewById(id);
            // Shows the button even if the layout or setSingleButton had hidden it.
            button.setVisibility(View.VISIBLE);
            button.setText(text);
            button.setTextSize(textSize);
            button.setOnClickListener(listener);
            return this;
        }

        public void show() {
            if (dialog == null) {
                // Made on the first show at 200 x 200 dp and reused, so later shows only show the
                // same dialog again.
                dialog = new CommonDialog(activity, 200, 200, view, R.style.dialog);
                // A touch outside the dialog does not close it.
                dialog.setCanceledOnTouchOutside(false);
            }
            dialog.show();
        }
    }
}
