/*
 * A RelativeLayout that stops an enclosing ScrollView from taking over touches while a gesture
 * runs inside it, so a child such as a map can be dragged. setScrollView must supply the scroll
 * view before any touch arrives.
 */
package com.sankuai.meituan.pai.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

public class MapContainer extends RelativeLayout
{
	private ScrollView scroller;

	public MapContainer(Context context)
	{
		super(context);
	}

	public MapContainer(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{		
		// Every action except ACTION_UP blocks interception by the scroll view; UP lifts the
		// block. Returning false leaves events to the children.
		if(event.getAction() == MotionEvent.ACTION_UP)
		{
			scroller.requestDisallowInterceptTouchEvent(false);
		}else
		{
			scroller.requestDisallowInterceptTouchEvent(true);
		}
		return false;
	}

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // Consumes touches no child took, so they do not pass up.
        return true;
    }

	public void setScrollView(ScrollView scrollView)
	{
		this.scroller = scrollView;
	}
}
