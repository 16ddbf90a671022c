/*
 * Wraps an existing touch listener so that each touch with a non-null view and event first goes to
 * NBridge call 302, then to the wrapped listener, whose answer is returned.
 */
package com.meituan.android.common.mtguard.wtscore.plugin.detection.uiautomator;

import android.view.MotionEvent;
import android.view.View;

import com.meituan.android.common.mtguard.NBridge;

public class OnTouchListenerProxy implements View.OnTouchListener
{
  private View.OnTouchListener origin;
  
  private void check(MotionEvent event)
  {
    if (event != null) {
      NBridge.INSTANCE.main(302, new Object[] { event });
    }
  }
  
  @Override
  public boolean onTouch(View view, MotionEvent event)
  {
    if ((view != null) && (event != null)) {
      check(event);
    }
    // With no wrapped listener, touches are reported as not consumed.
    return (this.origin != null) && (this.origin.onTouch(view, event));
  }
  
  public void setOnTouchListener(View.OnTouchListener origin)
  {
    // A null argument is ignored, so an earlier listener is kept rather than cleared.
    if (origin != null) {
      this.origin = origin;
    }
  }
}
