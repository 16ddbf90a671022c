package com.meituan.passport.mtui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.meituan.passport.R;

/**
 * The passport screens' toolbar, shown only where the screen's theme gives no action bar of its own
 * (the login screens' layout carries it too): a back arrow once its colour is set, and a text menu
 * at its end once one is set.
 */
public class PassportToolbar extends Toolbar {

    private final TextView menuView;
    private int backImage = R.drawable.passport_actionbar_back;
    private View.OnClickListener backListener = v -> {
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).onBackPressed();
        }
    };

    public PassportToolbar(Context context) {
        this(context, null);
    }

    public PassportToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray theme = context.obtainStyledAttributes(new int[]{android.support.v7.appcompat.R.attr.windowActionBar});
        if (theme.getBoolean(0, true)) {
            setVisibility(View.GONE);
        }
        theme.recycle();
        menuView = new TextView(context);
        menuView.setVisibility(View.GONE);
        addView(menuView, new Toolbar.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.END | Gravity.CENTER_VERTICAL));
    }

    /** The back arrow's image and what a tap on it does (by default, the screen's back). */
    public void setBackImage(@DrawableRes int image, View.OnClickListener listener) {
        backImage = image;
        backListener = listener;
        setNavigationIcon(image);
        setNavigationOnClickListener(listener);
    }

    public void setBackImageColor(@ColorInt int color) {
        Drawable back = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), backImage).mutate());
        DrawableCompat.setTint(back, color);
        setNavigationIcon(back);
        setNavigationOnClickListener(backListener);
    }

    public void setContainerBackground(@ColorRes int color) {
        setBackgroundColor(ContextCompat.getColor(getContext(), color));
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
