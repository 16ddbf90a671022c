/*
 * Reuses the view_dialog layout with its title row hidden, relabels its two buttons as cancel and
 * confirm, and leaves the message to setContent, which returns the dialog so calls can be chained
 * before show().
 */
package com.sankuai.meituan.pai.downUtil;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;

/**
 * A two-button prompt: the content, then cancel and confirm. Either button closes the dialog and
 * then tells the Callback.
 */
public class ConfirmDialog extends Dialog {

    private final TextView contentView;

    public ConfirmDialog(Context context, final Callback callback) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_dialog);
        findViewById(R.id.title_tv).setVisibility(View.GONE);
        // Kept as a field because setContent writes into it after the constructor has finished.
        contentView = (TextView) findViewById(R.id.word_tv);
        TextView cancel = (TextView) findViewById(R.id.cancel_tv);
        TextView confirm = (TextView) findViewById(R.id.confirm_tv);
        cancel.setText(R.string.dialog_cancel);
        confirm.setText(R.string.dialog_confirm);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so the callback always finds
                // it already closed. With a null callback, the button only closes the dialog.
                dismiss();
                if (callback != null) {
                    callback.cancel();
                }
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    callback.confirm();
                }
            }
        });
    }

    public ConfirmDialog setContent(String content) {
        contentView.setText(content);
        return this;
    }
}
