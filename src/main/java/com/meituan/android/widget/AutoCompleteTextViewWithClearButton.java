/*
 * All three constructors end in init, which loads the clear drawable, adds a TextWatcher and sets
 * the first state. After each edit, the watcher puts the drawable in the end slot only while the
 * text is non-empty and leaves the other three compound drawables as they were. onTouchEvent
 * treats a finger lift over that slot as a tap on it.
 */
package com.meituan.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

/**
 * An AutoCompleteTextView that shows a clear button at its end while it holds text. A tap on the
 * button empties the field, then tells the listener set with setClearButtonOnClickListener.
 */
public class AutoCompleteTextViewWithClearButton extends AutoCompleteTextView {
    private Drawable clearButton;
    private View.OnClickListener clearButtonListener;

    public AutoCompleteTextViewWithClearButton(Context context) {
        super(context);
        init();
    }

    public AutoCompleteTextViewWithClearButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoCompleteTextViewWithClearButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        clearButton = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // setCompoundDrawables draws with the bounds a drawable already has, so they are set once
        // here from its intrinsic size.
        clearButton.setBounds(0, 0, clearButton.getIntrinsicWidth(), clearButton.getIntrinsicHeight());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearButton();
            }
        });
        // Text set by the super constructor came before the watcher existed, so the button state
        // is set once by hand.
        updateClearButton();
    }

    public void setClearButtonOnClickListener(View.OnClickListener listener) {
        clearButtonListener = listener;
    }

    private void updateClearButton() {
        Drawable[] drawables = getCompoundDrawables();
        // The slots are left, top, right and bottom, and only slot 2 changes.
        setCompoundDrawables(drawables[0], drawables[1], length() > 0 ? clearButton : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // This fires only on a lift, only while the button shows, and only in the strip at the
        // right edge inside the padding. With a width of 600, right padding of 20 and a 48 px
        // icon, x must be at least 532.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - clearButton.getIntrinsicWidth()) {
            // Emptying the text fires the watcher, so the button is gone before the listener runs.
            setText("");
            if (clearButtonListener != null) {
                clearButtonListener.onClick(this);
            }
            // Returning true keeps this lift from reaching super.onTouchEvent.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
