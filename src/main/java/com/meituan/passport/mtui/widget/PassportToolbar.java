package com.meituan.passport.mtui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.StringRes;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.meituan.passport.R;

/**
 * The passport screens' toolbar: a back arrow that goes back from the screen, and a text menu at
 * its end once one is set.
 */
public class PassportToolbar extends Toolbar {

    private final TextView menuView;

    public PassportToolbar(Context context) {
        this(context, null);
    }

    public PassportToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNavigationIcon(R.drawable.passport_actionbar_back);
        setNavigationOnClickListener(v -> {
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).onBackPressed();
            }
        });
        menuView = new TextView(context);
        menuView.setVisibility(View.GONE);
        addView(menuView, new Toolbar.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.END | Gravity.CENTER_VERTICAL));
    }

    public void setBackImageColor(@ColorInt int color) {
        Drawable icon = getNavigationIcon();
        if (icon != null) {
            Drawable tinted = DrawableCompat.wrap(icon.mutate());
            DrawableCompat.setTint(tinted, color);
            setNavigationIcon(tinted);
        }
    }

    public void setMenuTextColor(@ColorInt int color) {
        menuView.setTextColor(color);
    }

    public void setMenu(@StringRes int text, View.OnClickListener listener) {
        menuView.setText(text);
        menuView.setOnClickListener(listener);
        menuView.setVisibility(View.VISIBLE);
    }
}
