package com.sankuai.meituan.mapsdk.maps.model.animation;

import java.util.ArrayList;
import java.util.List;

/**
 * Animations that run together; with a shared interpolator, the set's own.
 */
public class AnimationSet extends Animation {
    private final boolean shareInterpolator;
    private final List<Animation> animations = new ArrayList<>();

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
}
