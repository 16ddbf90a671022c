/*
 * An image view that acts as a clear button for one EditText: it shows only while that field has
 * focus and text, and empties the field when tapped. setControlerView connects the text watcher,
 * the focus listener and the click listener. Until that call the view stays hidden and does
 * nothing.
 */
package com.meituan.passport.view;

import android.content.Context;
import android.support.annotation.RestrictTo;
import android.support.v7.widget.AppCompatImageView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class PassportClearTextView extends AppCompatImageView {

    /**
     * Null until setControlerView is called. clearText checks for null; the watcher relies on it
     * being set.
     */
    private EditText controlledInput;

    public PassportClearTextView(Context context) {
        this(context, null);
    }

    public PassportClearTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PassportClearTextView(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
        hide();
    }

    /**
     * Visible only when the text is non-empty and focus is true. GONE frees the space in the
     * layout.
     */
    private void updateVisibility(Editable editable, boolean focus) {
        if (!TextUtils.isEmpty(editable) && focus) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    private void hide() {
        setVisibility(GONE);
    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence sequence, int start,
                                      int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence sequence, int start,
                                  int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Focus is read from the field because afterTextChanged carries no focus state.
            updateVisibility(editable, controlledInput.hasFocus());
        }
    };

    public void clearText() {
        if (controlledInput != null) {
            controlledInput.setText("");
        }
    }

    public void setControlerView(EditText view) {
        this.controlledInput = view;
        this.controlledInput.addTextChangedListener(textWatcher);
        // Replaces any focus listener set earlier on the field.
        this.controlledInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateVisibility(controlledInput.getText(), hasFocus);
            }
        });
        // Matches the field's current state right away, e.g. a prefilled, focused field shows the
        // icon immediately.
        updateVisibility(view.getText(), view.hasFocus());
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                clearText();
            }
        });
    }


}
