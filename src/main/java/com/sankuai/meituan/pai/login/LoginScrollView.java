/*
 * A ScrollView that reports each size change, together with the largest height it has seen so far,
 * to a LoginListener so the login form can react to the soft keyboard.
 */
package com.sankuai.meituan.pai.login;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class LoginScrollView extends ScrollView {

    private LoginListener listener;

    private int maxHeight;

    public LoginScrollView(Context context) {
        super(context);
    }

    public LoginScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setListener(LoginListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // remember the largest height seen so the listener can tell when the keyboard is gone
        maxHeight = (maxHeight > h) ? maxHeight : h;
        // Both the new and the previous height feed the maximum; e.g. a first change from 0 to
        // 1800 gives 1800, and a later change from 1800 to 1000 leaves it at 1800.
        maxHeight = (maxHeight > oldh) ? maxHeight : oldh;
        if (listener != null) {
            listener.onKeyboardVisibilityChanged(h, oldh, maxHeight);
        }
    }

}
