/*
 * Translates the adapter's own animation model into the map SDK's animation classes so markers can
 * play them. convertAnimation switches on the animation type, casts to the matching subclass and
 * hands off to one converter per kind. Animation sets call back into convertAnimation for every
 * child, so sets can nest to any depth. Each single-animation converter builds the SDK object from
 * its own parameters, then uses copyAnimationProperties for duration, interpolator and listener.
 * Null input, or a type with no case, yields null.
 */
package com.meituan.qcs.android.map.meituanadapter.mapsdk;

import com.meituan.qcs.android.map.model.animation.AlphaAnimation;
import com.meituan.qcs.android.map.model.animation.AnimationSet;
import com.meituan.qcs.android.map.model.animation.EmergeAnimation;
import com.meituan.qcs.android.map.model.animation.RotateAnimation;
import com.meituan.qcs.android.map.model.animation.ScaleAnimation;
import com.meituan.qcs.android.map.model.animation.TranslateAnimation;
import com.sankuai.meituan.mapsdk.maps.model.animation.Animation;

import java.util.List;

/**
 * Static helpers only; the private constructor keeps the class from being instantiated.
 */
final class MeituanAnimConvertUtils {
    private MeituanAnimConvertUtils() {
    }

    /**
     * Each cast relies on getAnimationType matching the concrete subclass; a mismatch throws
     * ClassCastException. Returns null for null input and for any type the switch does not list.
     */
    static Animation convertAnimation(com.meituan.qcs.android.map.model.animation.Animation animation) {
        Animation meituanAnimation = null;
        if (animation != null) {

            switch (animation.getAnimationType()) {
                case SET:
                    meituanAnimation = convertAnimationSet((AnimationSet) animation);
                    break;
                case ALPHA:
                    meituanAnimation = convertAlphaAnimation((AlphaAnimation) animation);
                    break;
                case ROTATE:
                    meituanAnimation = convertRotateAnimation((RotateAnimation) animation);
                    break;
                case SCALE:
                    meituanAnimation = convertScaleAnimation((ScaleAnimation) animation);
                    break;
                case TRANSLATE:
                    meituanAnimation = convertTranslateAnimation((TranslateAnimation) animation);
                    break;
                case EMERGE:
                    meituanAnimation = convertEmergeAnimation((EmergeAnimation) animation);
                    break;
                default:
                    break;
            }
        }
        return meituanAnimation;
    }

    /**
     * Sets skip copyAnimationProperties because their duration is worked out here rather than
     * copied.
     */
    private static com.sankuai.meituan.mapsdk.maps.model.animation.AnimationSet convertAnimationSet(AnimationSet animation) {
        com.sankuai.meituan.mapsdk.maps.model.animation.AnimationSet meituanAnimationSet = null;
        if (animation != null) {
            meituanAnimationSet = new com.sankuai.meituan.mapsdk.maps.model.animation.AnimationSet(animation.isShareInterpolator());
            // Duration of the longest child that converted; it stays 0 when the list is null or
            // empty, or when no child converts.
            long maxDuration = 0;
            int flags = animation.getFlags();
            List<com.meituan.qcs.android.map.model.animation.Animation> animationList = animation.getAnimations();
            if (animationList != null) {
                Animation meituanAnimation;
                for (com.meituan.qcs.android.map.model.animation.Animation child : animationList) {
                    meituanAnimation = convertAnimation(child);
                    // A child whose conversion returns null is left out of the set and does not
                    // count toward maxDuration.
                    if (meituanAnimation != null) {

                        // flag bit 1: children share the set's interpolator
                        if ((flags & 1) == 1) {
                            meituanAnimation.setInterpolator(animation.getInterpolator());
                        }

                        meituanAnimationSet.addAnimation(meituanAnimation);
                        if (child.getDuration() > maxDuration) {
                            maxDuration = child.getDuration();
                        }
                    }
                }
            }
            meituanAnimationSet.setInterpolator(animation.getInterpolator());
            // flag bit 2: use the set's own duration instead of the longest child
            if ((flags & 2) == 2) {
                meituanAnimationSet.setDuration(animation.getDuration());
            } else {
                meituanAnimationSet.setDuration(maxDuration);
            }

            // The set's listener is wrapped in an SDK listener that forwards start and end; no
            // wrapper is installed when it is null.
            final com.meituan.qcs.android.map.model.animation.Animation.AnimationListener listener = animation.getListener();

            if (listener != null) {
                meituanAnimationSet.setListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart() {
                        listener.onAnimationStart();
                    }

                    @Override
                    public void onAnimationEnd() {
                        listener.onAnimationEnd();
                    }
                });
            }
        }
        return meituanAnimationSet;
    }

    private static com.sankuai.meituan.mapsdk.maps.model.animation.AlphaAnimation convertAlphaAnimation(AlphaAnimation animation) {
        com.sankuai.meituan.mapsdk.maps.model.animation.AlphaAnimation meituanAniamtion = null;
        if (animation != null) {
            meituanAniamtion = new com.sankuai.meituan.mapsdk.maps.model.animation.AlphaAnimation(animation.getFromAlpha(), animation.getToAlpha());
            copyAnimationProperties(animation, meituanAniamtion);
        }

        return meituanAniamtion;
    }

    private static com.sankuai.meituan.mapsdk.maps.model.animation.RotateAnimation convertRotateAnimation(RotateAnimation animation) {
        com.sankuai.meituan.mapsdk.maps.model.animation.RotateAnimation meituanAniamtion = null;
        if (animation != null) {
            meituanAniamtion =
                    new com.sankuai.meituan.mapsdk.maps.model.animation.RotateAnimation(animation.getFromDegree(),
                            animation.getToDegree());
            copyAnimationProperties(animation, meituanAniamtion);
        }

        return meituanAniamtion;
    }

    private static com.sankuai.meituan.mapsdk.maps.model.animation.ScaleAnimation convertScaleAnimation(ScaleAnimation animation) {
        com.sankuai.meituan.mapsdk.maps.model.animation.ScaleAnimation meituanAniamtion = null;
        if (animation != null) {
            // Arguments go in the order fromX, fromY, toX, toY.
            meituanAniamtion =
                    new com.sankuai.meituan.mapsdk.maps.model.animation.ScaleAnimation(animation.getFromX(),
                            animation.getFromY(),
                            animation.getToX(),
                            animation.getToY());

            copyAnimationProperties(animation, meituanAniamtion);
        }

        return meituanAniamtion;
    }

    private static com.sankuai.meituan.mapsdk.maps.model.animation.TranslateAnimation convertTranslateAnimation(TranslateAnimation animation) {
        com.sankuai.meituan.mapsdk.maps.model.animation.TranslateAnimation meituanAnimation = null;
        if (animation != null) {
            // The target point is converted to the SDK's LatLng type before construction.
            meituanAnimation = new com.sankuai.meituan.mapsdk.maps.model.animation.TranslateAnimation(MeituanConvertUtils.toSdkLatLng(animation.getTarget()));
            copyAnimationProperties(animation, meituanAnimation);
        }
        return meituanAnimation;
    }

    private static com.sankuai.meituan.mapsdk.maps.model.animation.EmergeAnimation convertEmergeAnimation(EmergeAnimation animation) {
        com.sankuai.meituan.mapsdk.maps.model.animation.EmergeAnimation meituanAnimation = null;
        if (animation != null) {
            // Built around the source's position, converted to the SDK's LatLng type.
            meituanAnimation = new com.sankuai.meituan.mapsdk.maps.model.animation.EmergeAnimation(MeituanConvertUtils.toSdkLatLng(animation.getPosition()));
            copyAnimationProperties(animation, meituanAnimation);
        }
        return meituanAnimation;
    }

    /**
     * Copies duration and interpolator as they are, then bridges the listener; newAnimation must
     * be non-null, which every caller ensures by constructing it first.
     */
    private static void copyAnimationProperties(com.meituan.qcs.android.map.model.animation.Animation originAnimation, final Animation newAnimation) {
        newAnimation.setDuration(originAnimation.getDuration());
        newAnimation.setInterpolator(originAnimation.getInterpolator());

        final com.meituan.qcs.android.map.model.animation.Animation.AnimationListener listener = originAnimation.getListener();
        if (listener != null) {
            newAnimation.setListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart() {
                    listener.onAnimationStart();
                }

                @Override
                public void onAnimationEnd() {
                    listener.onAnimationEnd();
                }
            });
        }
    }
}
