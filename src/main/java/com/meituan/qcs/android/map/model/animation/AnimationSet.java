/*
 * Groups child animations under the SET type and records two bit flags: one for whether the
 * children share its interpolator, one for whether a duration was set on the set itself.
 */
package com.meituan.qcs.android.map.model.animation;

import java.util.ArrayList;

public class AnimationSet extends Animation {

  /**
   * 标志位：子动画共享插值器
   **/
  public static final int FLAG_INTERPOLATOR = 0x00000001;

  /**
   * 标志位：已设置动画时长
   **/
  public static final int FLAG_DURATION = 0x00000002;

  private ArrayList<Animation> animations = new ArrayList<>();

  private int flags = 0;

  private boolean shareInterpolator;

  public AnimationSet(boolean shareInterpolator) {
    super();
    this.animationType = AnimationType.SET;
    // FLAG_INTERPOLATOR mirrors shareInterpolator, so getFlags and isShareInterpolator agree.
    updateFlag(FLAG_INTERPOLATOR, shareInterpolator);
    this.shareInterpolator = shareInterpolator;
  }

  public boolean addAnimation(Animation animation) {
    if (animation == null) {
      return false;
    }

    synchronized (this) {
      animations.add(animation);
      return true;
    }
  }

  /**
   * Sets or clears one bit: flags 0x3 with FLAG_INTERPOLATOR and false becomes 0x2.
   */
  private void updateFlag(int flag, boolean aBoolean) {
    if (aBoolean) {
      flags |= flag;
    } else {
      flags &= ~flag;
    }
  }

  public void clearAnimations() {
    synchronized (this) {
      animations.clear();
    }
  }

  @Override
  public void setDuration(long duration) {
    // The flag is raised on any call, even one that passes the 500 ms default again.
    updateFlag(FLAG_DURATION, true);
    super.setDuration(duration);
  }

  public int getFlags() {
    return flags;
  }

  public ArrayList<Animation> getAnimations() {
    return animations;
  }

  public boolean isShareInterpolator() {
    return shareInterpolator;
  }
}
