/*
 * Stand-in for the display surface of a SurfaceView (a device's compositor) under the host, Robolectric:
 * its own ShadowSurfaceView, registered in src/test/resources/robolectric.properties (`shadows=`), whose
 * holder has no surface and tells its callbacks nothing. Here, as on a phone, the surface is created
 * (surfaceCreated, then surfaceChanged with its size) once the view is attached, visible in a visible
 * window and laid out with a size, and destroyed (surfaceDestroyed) when any of these ends; the
 * SurfaceView itself calls updateSurface at each such change. The surface stays a placeholder: nothing
 * is drawn on it.
 */
package com.sankuai.meituan.pai.camera.standin;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

@Implements(SurfaceView.class)
public class ShadowPreviewSurfaceView extends ShadowSurfaceView {

    private boolean created;

    /** Robolectric's shadow runs none of the view's own attaching; the surface needs its mark of it. */
    @Implementation
    @Override
    protected void onAttachedToWindow() {
        ReflectionHelpers.setField(realView, "mAttachedToWindow", true);
        updateSurface();
    }

    @Implementation
    protected void updateSurface() {
        boolean exists = ReflectionHelpers.<Boolean>getField(realView, "mAttachedToWindow")
                && realView.getVisibility() == View.VISIBLE && realView.getWindowVisibility() == View.VISIBLE
                && realView.getWidth() > 0 && realView.getHeight() > 0;
        if (exists == created) {
            return;
        }
        created = exists;
        FakeSurfaceHolder holder = getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            if (exists) {
                callback.surfaceCreated(holder);
            } else {
                callback.surfaceDestroyed(holder);
            }
        }
        if (exists) {
            holder.emitSurfaceChanged(holder.getRequestedFormat(), realView.getWidth(), realView.getHeight());
        }
    }
}
