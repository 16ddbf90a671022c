/*
 * The constructor takes the end drawable set in the layout, or a system clear icon, keeps it in
 * clearIcon and hides it. Focus changes and text changes then show or hide it by swapping the end
 * compound drawable, while a touch release over that drawable's column empties the text. The
 * focused flag holds the last focus state so a text change can decide visibility without asking
 * for focus again.
 */
package com.sankuai.meituan.pai.base.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * An input field with a clear icon at its end: the icon shows while the field has focus and
 * holds text, and a tap on it empties the field. A screen that sets its own focus listener passes
 * the change on to {@link #onFocusChange}.
 */
public class ClearEditText extends AppCompatEditText implements View.OnFocusChangeListener, TextWatcher {

    private Drawable clearIcon;
    private boolean focused;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Index 2 of the compound drawables is the end (right) one; an icon set in the layout is
        // reused so its look is kept.
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        }
        // setCompoundDrawables draws a drawable within its own bounds, so they are set here to the
        // icon's intrinsic size.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit area runs from where the whole right padding starts (width minus total right
        // padding, which includes the icon and its gap) to where the plain right padding starts,
        // which is the icon's column; only a release there clears, and only while the icon is
        // shown.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getTotalPaddingRight()
                && event.getX() <= getWidth() - getPaddingRight()) {
            // Emptying the text triggers onTextChanged with length 0, which hides the icon;
            // returning true keeps the base class from handling this release.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        focused = hasFocus;
        setClearIconVisible(hasFocus && getText() != null && getText().length() > 0);
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        // The start, top and bottom drawables are kept; only the end one is swapped.
        setCompoundDrawables(drawables[0], drawables[1], visible ? clearIcon : null, drawables[3]);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (clearIcon != null) {
            setClearIconVisible(focused && s.length() > 0);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
