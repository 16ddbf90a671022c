package com.meituan.passport.view;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.View;

import com.meituan.passport.clickaction.ClickAction;
import com.meituan.passport.module.IEnableAction;
import com.meituan.passport.module.IPassportEnableControler;

import java.util.ArrayList;
import java.util.List;

/**
 * The action button of a passport screen. It is enabled only while every input bound to it (and
 * every controller taken from {@link #getEnableControler()}) reports an acceptable state. A click
 * runs the before listener, the click action, then the after listener.
 */
public class PassportButton extends AppCompatButton {
    private ClickAction clickAction;
    private View.OnClickListener beforeClickActionListener;
    private View.OnClickListener afterClickActionListener;
    /** One state per source; the button is enabled when all of them are true. */
    private final List<boolean[]> states = new ArrayList<>();
    private final List<IPassportEnableControler> controlers = new ArrayList<>();

    public PassportButton(Context context) {
        this(context, null);
    }

    public PassportButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnClickListener(this::onClicked);
    }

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

    /** A new source of the enabled state, starting as acceptable. */
    public IPassportEnableControler getEnableControler() {
        final boolean[] state = {true};
        states.add(state);
        IPassportEnableControler controler = enabled -> {
            state[0] = enabled;
            updateEnabled();
        };
        // kept: the inputs hold their controllers weakly
        controlers.add(controler);
        return controler;
    }

    /** Binds an input: the button is disabled while the input is not acceptable. */
    public void addEnableAction(IEnableAction input) {
        input.registerControler(getEnableControler());
    }

    private void updateEnabled() {
        boolean enabled = true;
        for (boolean[] state : states) {
            enabled &= state[0];
        }
        setEnabled(enabled);
    }
}
