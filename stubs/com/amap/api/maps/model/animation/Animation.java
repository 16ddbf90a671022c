/*
 * Stand-in for the AMap SDK (Animation): a marker animation; with nothing drawn, running one applies
 * its end state and tells its listener.
 */
package com.amap.api.maps.model.animation;

import android.view.animation.Interpolator;

import com.amap.api.maps.model.Marker;

public abstract class Animation {

    private long duration;
    private Interpolator interpolator;
    private AnimationListener listener;

    public interface AnimationListener {
        void onAnimationStart();

        void onAnimationEnd();
    }

    public void setDuration(long duration) {
        this.duration = duration;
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

    public void runOn(Marker marker) {
        if (listener != null) {
            listener.onAnimationStart();
        }
        applyEnd(marker);
        if (listener != null) {
            listener.onAnimationEnd();
        }
    }
}
