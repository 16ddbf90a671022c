/*
 * An input field that keeps the cursor pinned at the end of its text and swallows any press that
 * comes within 500 ms of the previous one.
 */
package com.meituan.passport.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.RestrictTo;
import android.util.AttributeSet;
import android.view.MotionEvent;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class VerificationEditText extends PassportEditText {
  public VerificationEditText(Context context) {
      super(context);
  }

  public VerificationEditText(Context context, AttributeSet attrs) {
      super(context, attrs);
  }

  public VerificationEditText(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
  }

  @Override
  protected void onSelectionChanged(int selStart, int selEnd) {
      super.onSelectionChanged(selStart, selEnd);
      // Every cursor move or selection collapses to the end, so the user cannot place the cursor
      // or select a range inside the text.
      setSelection(getText().length());
  }

    private long lastTouchTime = 0;
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                long curTime = System.currentTimeMillis();
                if(curTime - lastTouchTime < 500) {//500毫秒内的再次按下直接消费，屏蔽双击
                    // The time is updated even when the press is swallowed. For example, presses
                    // at 0, 300 and 700 ms: the 300 ms press is swallowed (300 < 500), and so is
                    // the 700 ms press (400 < 500).
                    lastTouchTime = curTime;
                    return true;
                }
                lastTouchTime = curTime;
        }
        // The first press in a series and all other actions go through normal handling.
        return super.onTouchEvent(event);
    }
}
