/*
 * A TextView used as a title bar button. performClick first tells an optional
 * PerformClickListener, then runs the normal click. setImage and disable switch the button between
 * showing an image and being gone.
 */
package com.dianping.titans.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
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

    /**
     * The button shows the image instead of text.
     */
    public void setImage(Bitmap image, View.OnClickListener clickListener) {
        setText(null);
        // The bitmap goes in the left compound drawable slot, sized to its intrinsic bounds, with
        // the text cleared just above.
        setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), image), null, null, null);
        setEnabled(true);
        setOnClickListener(clickListener);
        setVisibility(VISIBLE);
    }

    /**
     * Takes the button off the bar.
     */
    public void disable() {
        setText(null);
        setCompoundDrawables(null, null, null, null);
        setOnClickListener(null);
        // GONE, unlike INVISIBLE, gives the button's space back to its parent.
        setVisibility(GONE);
    }

    @Override
    public boolean performClick() {
        // The watcher is told before the OnClickListener runs, and the result returned is still
        // super's.
        if (performClickListener != null) {
            performClickListener.onPerformClick(this);
        }
        return super.performClick();
    }
}
