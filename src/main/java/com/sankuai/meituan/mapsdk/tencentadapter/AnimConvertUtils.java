/*
 * Converts the SDK's own animation objects into the Tencent map animation classes.
 * convertAnimation is the single entry point: it switches on the source's type, casts to the
 * matching subclass and calls one converter. The set converter calls back into convertAnimation
 * for each child, so nested sets convert depth-first. Each leaf converter builds the Tencent
 * object from its type-specific values, and then copyAnimationProperties copies the duration and
 * interpolator and wraps any listener. The class is a stateless holder of static methods with a
 * private constructor.
 */
package com.sankuai.meituan.mapsdk.tencentadapter;

import com.sankuai.meituan.mapsdk.maps.model.animation.AlphaAnimation;
import com.sankuai.meituan.mapsdk.maps.model.animation.AnimationSet;
import com.sankuai.meituan.mapsdk.maps.model.animation.EmergeAnimation;
import com.sankuai.meituan.mapsdk.maps.model.animation.RotateAnimation;
import com.sankuai.meituan.mapsdk.maps.model.animation.ScaleAnimation;
import com.sankuai.meituan.mapsdk.maps.model.animation.TranslateAnimation;
import com.tencent.tencentmap.mapsdk.maps.model.Animation;
import com.tencent.tencentmap.mapsdk.maps.model.AnimationListener;

import java.util.List;

final class AnimConvertUtils {
    private AnimConvertUtils() {
    }

    /**
     * Returns null for a null source or for a type the switch does not list. Each cast relies on
     * getType() matching the concrete subclass; otherwise a ClassCastException is thrown.
     */
    public static Animation convertAnimation(com.sankuai.meituan.mapsdk.maps.model.animation.Animation srcAnim) {
        Animation result = null;
        if (srcAnim != null) {
            switch (srcAnim.getType()) {
                case ALPHA:
                    result = convertAlphaAnimation((AlphaAnimation) srcAnim);
                    break;
                case EMERGE:
                    result = convertEmergeAnimation((EmergeAnimation) srcAnim);
                    break;
                case ROTATE:
                    result = convertRotateAnimation((RotateAnimation) srcAnim);
                    break;
                case SCALE:
                    result = convertScaleAnimation((ScaleAnimation) srcAnim);
                    break;
                case SET:
                    result = convertAnimationSet((AnimationSet) srcAnim);
                    break;
                case TRANSLATE:
                    result = convertTranslateAnimation((TranslateAnimation) srcAnim);
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * Builds a Tencent set whose shared-interpolator setting follows the source. Each child is
     * converted, optionally given the set's interpolator, and added in list order, while the
     * longest child duration is tracked. Example: with children of 300 and 500 and flag 0, the set
     * duration is 500. With flag 2, the set's own getDuration() is used instead. Flag 3 also
     * replaces every child's interpolator.
     */
    private static com.tencent.tencentmap.mapsdk.maps.model.AnimationSet convertAnimationSet(AnimationSet animationSet) {
        com.tencent.tencentmap.mapsdk.maps.model.AnimationSet ret = null;
        if (animationSet != null) {
            ret = new com.tencent.tencentmap.mapsdk.maps.model.AnimationSet(animationSet.isShareInterpolator());
            // Stays 0 when the child list is null or empty, so such a set gets duration 0 unless
            // bit 2 is set.
            long maxDuration = 0L;
            int flag = animationSet.getFlag();
            List<com.sankuai.meituan.mapsdk.maps.model.animation.Animation> animations
                    = animationSet.getAnimationList();
            if (animations != null) {
                for (com.sankuai.meituan.mapsdk.maps.model.animation.Animation anim : animations) {
                    Animation tempAnim = convertAnimation(anim);
                    // bit 1: the set's interpolator applies to each child
                    if ((flag & 1) == 1) {
                        // Runs after convertAnimation has already copied the child's own
                        // interpolator, so the set's interpolator overwrites it.
                        tempAnim.setInterpolator(animationSet.getInterpolator());
                    }
                    ret.addAnimation(tempAnim);
                    if (anim.getDuration() > maxDuration) {
                        maxDuration = anim.getDuration();
                    }
                }
            }
            // The set itself always gets the source set's interpolator, whatever the flag bits
            // are.
            ret.setInterpolator(animationSet.getInterpolator());
            // bit 2: the set's own duration is used instead of the longest child's
            if ((flag & 2) == 2) {
                ret.setDuration(animationSet.getDuration());
            } else {
                ret.setDuration(maxDuration);
            }
            // Captured as a final local so the anonymous Tencent listener can forward to it.
            // Replacing the source listener later does not affect the converted set.
            final com.sankuai.meituan.mapsdk.maps.model.animation.Animation.AnimationListener listener
                    = animationSet.getListener();
            if (listener != null) {
                ret.setAnimationListener(new AnimationListener() {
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
        return ret;
    }

    /**
     * Passes the from and to alpha unchanged; no range check is made here.
     */
    private static com.tencent.tencentmap.mapsdk.maps.model.AlphaAnimation convertAlphaAnimation(AlphaAnimation alphaAnimation) {
        com.tencent.tencentmap.mapsdk.maps.model.AlphaAnimation ret = null;
        if (alphaAnimation != null) {
            ret = new com.tencent.tencentmap.mapsdk.maps.model.AlphaAnimation(
                    alphaAnimation.getFromAlpha(), alphaAnimation.getToAlpha());
            copyAnimationProperties(alphaAnimation, ret);
        }
        return ret;
    }

    /**
     * Converts a rotation from its start and end degrees plus the x, y and z pivot values, then
     * copies the shared properties.
     */
    private static com.tencent.tencentmap.mapsdk.maps.model.RotateAnimation convertRotateAnimation(RotateAnimation rotateAnimation) {
        com.tencent.tencentmap.mapsdk.maps.model.RotateAnimation ret = null;
        if (rotateAnimation != null) {
            ret = new com.tencent.tencentmap.mapsdk.maps.model.RotateAnimation(
                    rotateAnimation.getFromDegree(), rotateAnimation.getToDegree(), rotateAnimation.getPivotx(), rotateAnimation.getPivoty(), rotateAnimation.getPivotz());
            copyAnimationProperties(rotateAnimation, ret);
        }
        return ret;
    }

    private static com.tencent.tencentmap.mapsdk.maps.model.ScaleAnimation convertScaleAnimation(ScaleAnimation scaleAnimation) {
        com.tencent.tencentmap.mapsdk.maps.model.ScaleAnimation ret = null;
        if (scaleAnimation != null) {
            ret = new com.tencent.tencentmap.mapsdk.maps.model.ScaleAnimation(
                    scaleAnimation.getFromX(), scaleAnimation.getToX(), scaleAnimation.getFromY(), scaleAnimation.getToY());
            copyAnimationProperties(scaleAnimation, ret);
        }
        return ret;
    }

    /**
     * The target coordinate is converted with ConvertUtils.toTencentLatLng before the Tencent
     * animation is built.
     */
    private static com.tencent.tencentmap.mapsdk.maps.model.TranslateAnimation convertTranslateAnimation(TranslateAnimation translateAnimation) {
        com.tencent.tencentmap.mapsdk.maps.model.TranslateAnimation ret = null;
        if (translateAnimation != null) {
            ret = new com.tencent.tencentmap.mapsdk.maps.model.TranslateAnimation(
                    ConvertUtils.toTencentLatLng(translateAnimation.getLatLng()));
            copyAnimationProperties(translateAnimation, ret);
        }
        return ret;
    }

    /**
     * Same pattern as translate: the position is converted to a Tencent LatLng first.
     */
    private static com.tencent.tencentmap.mapsdk.maps.model.EmergeAnimation convertEmergeAnimation(EmergeAnimation emergeAnimation) {
        com.tencent.tencentmap.mapsdk.maps.model.EmergeAnimation ret = null;
        if (emergeAnimation != null) {
            ret = new com.tencent.tencentmap.mapsdk.maps.model.EmergeAnimation(
                    ConvertUtils.toTencentLatLng(emergeAnimation.getPosition()));
            copyAnimationProperties(emergeAnimation, ret);
        }
        return ret;
    }

    /**
     * Shared tail of every leaf converter. It copies the duration and interpolator and, when a
     * listener is set, installs an adapter that forwards the start and end callbacks. destAnim
     * must be non-null; the leaf converters call this only right after constructing one.
     */
    private static void copyAnimationProperties(com.sankuai.meituan.mapsdk.maps.model.animation.Animation srcAnim, Animation destAnim) {
        destAnim.setDuration(srcAnim.getDuration());
        destAnim.setInterpolator(srcAnim.getInterpolator());
        final com.sankuai.meituan.mapsdk.maps.model.animation.Animation.AnimationListener listener
                = srcAnim.getListener();
        if (listener != null) {
            destAnim.setAnimationListener(new AnimationListener() {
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
