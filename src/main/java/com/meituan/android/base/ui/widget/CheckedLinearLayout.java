/*
 * A LinearLayout that carries a checked state, shows it through state_checked in its drawable
 * state, and copies it onto its direct Checkable children. A click can only check it: toggle does
 * nothing when already checked, so unchecking has to go through setChecked(false). The listener
 * fires only on a real change, while children are updated on every setChecked call.
 */
package com.meituan.android.base.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class CheckedLinearLayout extends LinearLayout implements Checkable {
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    private ArrayList<Checkable> checkableChildren;
    private OnCheckedChangeListener checkedChangeListener;
    private boolean checked;

    public CheckedLinearLayout(Context context) {
        super(context);
        checkableChildren = new ArrayList<Checkable>();
    }

    public CheckedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        checkableChildren = new ArrayList<Checkable>();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested so state_checked can be merged in.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only direct children present at inflation are collected; views added later or nested
        // deeper are not updated.
        int count = this.getChildCount();
        View child = null;
        for (int i = 0; i < count; i++) {
            child = this.getChildAt(i);
            if (child instanceof Checkable) {
                checkableChildren.add((Checkable) child);
            }
        }
    }

    @Override
    public boolean performClick() {
        // The state changes before super.performClick, so click listeners already see the new
        // value.
        toggle();
        return super.performClick();
    }

    @Override
    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
            if (checkedChangeListener != null) {
                checkedChangeListener.onCheckedChanged(this, this.checked);
            }
        }
        // Runs even when the state did not change, so children whose state was changed on their
        // own are reset to this value.
        for (Checkable child : checkableChildren) {
            child.setChecked(checked);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        checkedChangeListener = listener;
    }

    @Override
    public void toggle() {
        if (!isChecked()) {
            setChecked(!checked);
        }
    }


    /**
     * 监听check状态变化
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(CheckedLinearLayout layout, boolean checked);
    }

}
