/*
 * Base for the map animation descriptions: each subclass sets animationType in its constructor and
 * adds its own end values, while this class holds the settings they share. Defaults are a 500 ms
 * duration, a linear interpolator and no listener, and the setters store values unchecked, so a
 * null interpolator or a negative duration is kept as given.
 */
package com.meituan.qcs.android.map.model.animation;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public abstract class Animation {
  public enum AnimationType {
    SET, ALPHA, ROTATE, SCALE, TRANSLATE, EMERGE,
  }

  /**
   * 动画监听器
   */
  public interface AnimationListener {

    /**
     * 动画开始时调用
     */
    void onAnimationStart();

    /**
     * 动画结束时调用
     */
    void onAnimationEnd();

  }

  /**
   * Starts as ALPHA until a subclass constructor overwrites it.
   */
  protected AnimationType animationType = AnimationType.ALPHA;

  /**
   * 动画时长
   */
  protected long duration = 500;

  /**
   * 动画监听器
   */
  protected AnimationListener listener;

  /**
   * 动画效果
   */
  protected Interpolator interpolator = new LinearInterpolator();

  public AnimationType getAnimationType() {
    return animationType;
  }

  public long getDuration() {
    return duration;
  }

  /**
   * 设置动画时长
   *
   * @param duration 动画时长(ms)
   */
  public void setDuration(long duration) {
    this.duration = duration;
  }

  public AnimationListener getListener() {
    return listener;
  }

  public void setListener(AnimationListener listener) {
    this.listener = listener;
  }

  public Interpolator getInterpolator() {
    return interpolator;
  }

  public void setInterpolator(Interpolator interpolator) {
    this.interpolator = interpolator;
  }
}
