/*
 * Walks a view tree, starting from either an Activity's decor view or a given view. For each view
 * it collects, it asks NBridge call 305 for a listener, wraps that listener in an
 * OnTouchListenerProxy, and passes the view and proxy to call 303. Call 304 supplies a count. No
 * state is kept here, and every step goes through the static bridge.
 */
package com.meituan.android.common.mtguard.wtscore.plugin.detection.uiautomator;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.android.common.mtguard.NBridge;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Processor
{
  private static void addToWatch(Activity activity)
  {
    if (activity != null)
    {
      Iterator<View> iterator = getAllChildViews(activity).iterator();
      while (iterator.hasNext()) {
        watch(iterator.next());
      }
    }
  }
  
  private static void addToWatch(View view)
  {
    if (view != null)
    {
      Iterator<View> iterator = getAllChildViews(view).iterator();
      while (iterator.hasNext()) {
        watch(iterator.next());
      }
    }
  }
  
  private static List<View> getAllChildViews(Activity activity)
  {
    return getAllChildViews(activity.getWindow().getDecorView());
  }
  
  /**
   * Collects depth-first: each child is added before its own descendants, and the starting group
   * itself is left out. A non-group input gives a one-element list holding just that view.
   * Example: a root holding a button and a group with one text view gives button, inner group,
   * text view.
   */
  private static List<View> getAllChildViews(View view)
  {
    List<View> views = new ArrayList<>();
    if ((view instanceof ViewGroup))
    {
      ViewGroup group = (ViewGroup)view;
      int i = 0;
      while (i < group.getChildCount())
      {
        View child = group.getChildAt(i);
        views.add(child);
        if ((child instanceof ViewGroup)) {
          views.addAll(getAllChildViews(child));
        }
        i += 1;
      }
    }
    else
    {
      views.add(view);
    }
    return views;
  }
  
  public static int getUiAutomatorClickCount()
  {
    int count = 0;
    Object[] result = NBridge.INSTANCE.main(304, new Object[0]);
    if (result != null) {
      // The first element is read as an Integer; a null result leaves the count at zero.
      count = ((Integer)result[0]).intValue();
    }
    return count;
  }
  
  public static void uiAutomatorDetection(Activity activity)
  {
    addToWatch(activity);
  }
  
  public static void uiAutomatorDetection(View view)
  {
    addToWatch(view);
  }
  
  private static void watch(View view)
  {
    // A null result skips this view, leaving its touch handling unchanged.
    Object[] result = NBridge.INSTANCE.main(305, new Object[]{view});
    if (result != null)
    {
      OnTouchListenerProxy proxy = new OnTouchListenerProxy();
      proxy.setOnTouchListener((View.OnTouchListener)result[0]);
      NBridge.INSTANCE.main(303, new Object[] { view, proxy });
    }
  }
}
