/*
 * On a click, the before listener, the click action and the after listener run in that fixed
 * order, and any that is unset is skipped. The constructor installs this dispatch once as the
 * view's own click listener. The three setters only replace the handlers that onClicked reads at
 * click time.
 */
package com.meituan.passport.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

import com.meituan.passport.clickaction.ClickAction;

/**
 * A text that acts as a button: a click runs the before listener, the click action, then the
 * after listener.
 */
public class TextButton extends AppCompatTextView {
    private ClickAction clickAction;
    private View.OnClickListener beforeClickActionListener;
    private View.OnClickListener afterClickActionListener;

    public TextButton(Context context) {
        this(context, null);
    }

    public TextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnClickListener(this::onClicked);
    }

    /**
     * Each handler receives the clicked view; with none set, a click does nothing.
     */
    private void onClicked(View view) {
        if (beforeClickActionListener != null) {
            beforeClickActionListener.onClick(view);
        }
        if (clickAction != null) {
            clickAction.onClick(view);
        }
        if (afterClickActionListener != null) {
            afterClickActionListener.onClick(view);
        }
    }

    public void setClickAction(ClickAction clickAction) {
        this.clickAction = clickAction;
    }

    public void setBeforeClickActionListener(View.OnClickListener listener) {
        this.beforeClickActionListener = listener;
    }

    public void setAfterClickActionListener(View.OnClickListener listener) {
        this.afterClickActionListener = listener;
    }
}
