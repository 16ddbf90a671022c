package com.dianping.titans.ui;

import android.content.Context;
import android.widget.TextView;

/**
 * A title bar button whose click can be watched by the app.
 */
public class ComplexButton extends TextView {

    public interface PerformClickListener {
        void onPerformClick(ComplexButton button);
    }

    private PerformClickListener performClickListener;

    public ComplexButton(Context context) {
        super(context);
    }

    public void setPerformClickListener(PerformClickListener listener) {
        performClickListener = listener;
    }

    @Override
    public boolean performClick() {
        if (performClickListener != null) {
            performClickListener.onPerformClick(this);
        }
        return super.performClick();
    }
}
