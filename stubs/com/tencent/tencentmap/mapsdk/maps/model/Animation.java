/*
 * Stand-in for the Tencent map SDK (Animation): a marker animation; with nothing drawn, running one applies its end state and tells its listener.
 */
package com.tencent.tencentmap.mapsdk.maps.model;

import android.view.animation.Interpolator;

public abstract class Animation {

    private long duration;
    private Interpolator interpolator;
    private AnimationListener listener;

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setAnimationListener(AnimationListener listener) {
        this.listener = listener;
    }

    /**
     * Gives the marker the animation's end state.
     */
    protected abstract void applyEnd(Marker marker);

    void runOn(Marker marker) {
        if (listener != null) {
            listener.onAnimationStart();
        }
        applyEnd(marker);
        if (listener != null) {
            listener.onAnimationEnd();
        }
    }
}
