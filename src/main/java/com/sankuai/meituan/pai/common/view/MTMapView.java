/*
 * A map view that adds nothing to its base: each constructor passes its arguments straight to the
 * base view, and the touch-intercept override returns the base result unchanged.
 */
package com.sankuai.meituan.pai.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;

public class MTMapView extends MapView {

    /**
     * Starts at latitude 0, longitude 0 and is not read or written anywhere else in this class.
     */
    private LatLng mCenterPoint = new LatLng(0.0, 0.0);	//中心点

    /**
     * Simple constructor to use when creating a view from code
     * @param context
     */
	public MTMapView(Context context) {
		super(context);
	}

	public MTMapView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}
	
	public MTMapView(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);	
	}
	
	/**
	 * Delegating directly leaves intercepting exactly as the base map view does it.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

}
