/*
 * Base state for a map animation: a type tag, a duration, an optional interpolator and an optional
 * start/end listener, each with plain accessors. A subclass picks its kind by assigning type in
 * its constructor. If it does not, type stays ALPHA.
 */
package com.sankuai.meituan.mapsdk.maps.model.animation;

import android.view.animation.Interpolator;

public abstract class Animation {


    public enum AnimationType {
        SET,ALPHA,ROTATE,SCALE,TRANSLATE,EMERGE
    }

    protected AnimationType type = AnimationType.ALPHA;

    /**
     * Duration starts at 1, because both this initializer and the constructor set it. It keeps
     * that value until setDuration replaces it.
     */
    protected long duration = 1L;

    protected Interpolator interpolator;

    private AnimationListener listener;

    public Animation(){
        duration = 1L;
    }

    public AnimationType getType(){
        return this.type;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setListener(AnimationListener listener) {
        this.listener = listener;
    }

    public long getDuration() {
        return duration;
    }

    public Interpolator getInterpolator() {
        return interpolator;
    }

    public AnimationListener getListener() {
        return listener;
    }

    public interface AnimationListener {
        void onAnimationStart();

        void onAnimationEnd();
    }
}
