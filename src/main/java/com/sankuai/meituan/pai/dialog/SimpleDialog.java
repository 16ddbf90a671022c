package com.sankuai.meituan.pai.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A dialog of tagged choices, shown along the bottom of the screen; a tap on a choice goes to the
 * OnDialogClickListener with the choice's tag.
 */
public class SimpleDialog extends Dialog {

    private OnDialogClickListener onDialogClickListener;

    public SimpleDialog(Context context, int layoutId) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutId);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public SimpleDialog setOnDialogClickListener(OnDialogClickListener listener) {
        this.onDialogClickListener = listener;
        return this;
    }

    /** Makes the view a choice: a tap reports the tag to the listener, if one is set. */
    protected void bindChoice(int viewId, final String tag) {
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDialogClickListener != null) {
                    onDialogClickListener.onDialogClick(SimpleDialog.this, tag);
                }
            }
        });
    }
}
