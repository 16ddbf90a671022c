package com.sankuai.meituan.mapsdk.maps.model.animation;

import java.util.ArrayList;
import java.util.List;

/**
 * Animations that run together; with a shared interpolator, the set's own.
 */
public class AnimationSet extends Animation {
    private final boolean shareInterpolator;
    private final List<Animation> animations = new ArrayList<>();
    private boolean durationSet;

    public AnimationSet(boolean shareInterpolator) {
        super();
        this.type = AnimationType.SET;
        this.shareInterpolator = shareInterpolator;
    }

    public boolean addAnimation(Animation animation) {
        if (animation == null) {
            return false;
        }
        return animations.add(animation);
    }

    public boolean isShareInterpolator() {
        return shareInterpolator;
    }

    public List<Animation> getAnimationList() {
        return animations;
    }

    /**
     * Bit 1: the set's interpolator is shared by its animations; bit 2: the set's own duration
     * was set.
     */
    public int getFlag() {
        return (shareInterpolator ? 1 : 0) | (durationSet ? 2 : 0);
    }

    @Override
    public void setDuration(long duration) {
        super.setDuration(duration);
        durationSet = true;
    }
}
