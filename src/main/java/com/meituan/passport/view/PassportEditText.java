/*
 * Decides whether the field's text is acceptable and reports the verdict to registered
 * controllers, such as a button. It re-checks after every text change and whenever its rule is
 * replaced, and hands the result to the PassportEnableCompat instance. A controller registered
 * later gets the current verdict at once, so it starts in step with text typed before it was
 * bound. The default rule accepts any non-empty text, and setEnableLength swaps in a minimum
 * length. getParam gives the text as a string.
 */
package com.meituan.passport.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.meituan.passport.clickaction.IParamAction;
import com.meituan.passport.module.IEnableAction;
import com.meituan.passport.module.IPassportEnableControler;
import com.meituan.passport.module.PassportEnableCompat;

/**
 * A text field of the passport screens. It tells its registered controllers (a button, for one)
 * whether its text is acceptable after each change, and gives its text as a request value.
 */
public class PassportEditText extends AppCompatEditText implements IEnableAction, IParamAction<String> {

    /**
     * A rule judged against the field's current text, which may be null.
     */
    public interface EnableControler {
        boolean shouldEnable(Editable editable);
    }

    private final PassportEnableCompat enableCompat = PassportEnableCompat.newInstance();
    /**
     * The default rule is false for null and for "", and true from one character on.
     */
    private EnableControler enableControler = editable -> editable != null && editable.length() > 0;

    public PassportEditText(Context context) {
        this(context, null);
    }

    public PassportEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public PassportEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // afterTextChanged runs once an edit is applied, so the rule always sees the final text.
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                notifyEnabled();
            }
        });
    }

    public void setEnableControler(EnableControler controler) {
        this.enableControler = controler;
        // Re-checks at once, so controllers get the new rule's verdict without waiting for the
        // next keystroke.
        notifyEnabled();
    }

    /** Acceptable once the text holds at least this many characters. */
    public void setEnableLength(int length) {
        // With setEnableLength(4), "123" gives false and "1234" gives true; length is captured by
        // the lambda.
        setEnableControler(editable -> editable != null && editable.length() >= length);
    }

    @Override
    public void registerControler(IPassportEnableControler controler) {
        enableCompat.registerControler(controler);
        // The newcomer gets the current verdict immediately instead of only on the next change.
        controler.onEnableChanged(isInputEnabled());
    }

    private boolean isInputEnabled() {
        // A null rule counts as always acceptable.
        return enableControler == null || enableControler.shouldEnable(getText());
    }

    private void notifyEnabled() {
        if (enableCompat != null) {
            enableCompat.notifyEnabledChanged(isInputEnabled());
        }
    }

    @Override
    public String getParam() {
        // Null text becomes "", so callers never receive null.
        return getText() == null ? "" : getText().toString();
    }

    public IParamAction<String> getParamAction() {
        return this;
    }
}
