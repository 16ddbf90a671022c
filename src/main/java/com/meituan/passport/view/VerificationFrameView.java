/*
 * Wraps one numeric EditText that fills the frame's width. setLength caps how many characters the
 * field accepts, through a LengthFilter, and also sets the count that makes the code complete. A
 * watcher compares the text's length with that count after each change and calls the listener when
 * they are equal. It also fires when setVerifyCode supplies a full-length code.
 */
package com.meituan.passport.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * The input of a verification code: when as many digits as the code's length are typed, the
 * listener is told that the code is complete.
 */
public class VerificationFrameView extends FrameLayout {

    public interface VerifyListener {
        void onVerifyPassed();
    }

    private final EditText input;
    /**
     * The default length, applied through setLength in the constructor.
     */
    private int length = 6;
    private VerifyListener listener;

    public VerificationFrameView(Context context) {
        this(context, null);
    }

    public VerificationFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Must come after input is created, since setLength sets filters on it.
        setLength(length);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This needs an exact match. With length 6, "12345" does nothing and "123456"
                // fires; deleting a digit and typing it again fires again.
                if (s.length() == length && listener != null) {
                    listener.onVerifyPassed();
                }
            }
        });
    }

    public void setIVerifyListener(VerifyListener listener) {
        this.listener = listener;
    }

    public void setLength(int length) {
        this.length = length;
        // Replaces the field's whole filter list with this single filter.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }

    /** A null code clears the input. */
    public void setVerifyCode(String code) {
        // TextView.setText runs the filters, so a longer code is cut to length, and a full-length
        // one triggers the listener.
        input.setText(code == null ? "" : code);
    }

    public String getVerifyCode() {
        return input.getText().toString();
    }

    public void requestInputFocus() {
        input.requestFocus();
    }
}
