/*
 * Puts off choosing the engine adapter until the first getInnerMapView call, which stores the
 * context and runs initDelegate. Subclasses must assign delegate there. Until then getMapView and
 * getMap give null and getMapType gives the mapType field; afterwards every call is answered by
 * the delegate.
 */
package com.sankuai.meituan.mapsdk.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.sankuai.meituan.mapsdk.maps.interfaces.IMapAdapter;
import com.sankuai.meituan.mapsdk.maps.interfaces.IMapView;

/**
 * An adapter that hands every call on to the engine adapter (delegate) that initDelegate picks, once the
 * first inner view is asked for and the context is known.
 */
abstract class BaseMapAdapter implements IMapAdapter {

    protected int mapType;
    protected Context context;
    protected IMapAdapter delegate;

    protected abstract void initDelegate();

    private IMapAdapter delegate(Context context) {
        // Only the first call stores its context; later contexts reach the delegate's method but
        // are not kept.
        if (delegate == null) {
            this.context = context;
            initDelegate();
        }
        return delegate;
    }

    @Override
    public IMapView getMapView() {
        return delegate == null ? null : delegate.getMapView();
    }

    @Override
    public MTMap getMap() {
        return delegate == null ? null : delegate.getMap();
    }

    @Override
    public View getInnerMapView(Context context) {
        return delegate(context).getInnerMapView(context);
    }

    @Override
    public View getInnerMapView(Context context, AttributeSet attrs) {
        return delegate(context).getInnerMapView(context, attrs);
    }

    @Override
    public View getInnerMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        return delegate(context).getInnerMapView(context, attrs, defStyleAttr);
    }

    @Override
    public int getMapType() {
        // The mapType field answers only until a delegate exists; after that the engine's own type
        // is reported.
        return delegate == null ? mapType : delegate.getMapType();
    }
}
