package com.meituan.qcs.android.map.model;

/**
 * 路况样式
 */
public class TrafficStyle {
  
  /**
   * 畅通色值
   */
  private int smoothColor = 0xff00a209;
  
  /**
   * 缓行色值
   */
  private int slowColor = 0xffff7508;
  
  /**
   * 拥堵色值
   */
  private int congestedColor = 0xffea0312;
  
  /**
   * 严重拥堵色值
   */
  private int severeColor = 0xff92000a;
  
  /**
   * 道路透明度，取值范围0~1
   */
  private float alpha = 0.8f;
  
  /**
   * 描边边框
   */
  private int borderColor = -1;
  
  /**
   * 畅通纹理Id
   */
  private int smoothTexture = 0;
  
  /**
   * 缓行纹理Id
   */
  private int slowTexture = 0;
  
  /**
   * 拥堵纹理Id
   */
  private int congestedTexture = 0;
  
  /**
   * 严重拥堵纹理Id
   */
  private int severeTexture = 0;
  
  /**
   * 未知路况纹理Id
   */
  private int unknownTexture = 0;

  /**
   * 线宽度
   */
  private int lineWidth = 3;

  /**
   * 获取畅通路况颜色值
   *
   * @return 畅通颜色值
   */
  public int getSmoothColor() {
    // Colors here are packed ARGB ints; the 0xff top byte of each default makes it fully opaque,
    // and road transparency comes from alpha instead.
    return smoothColor;
  }

  /**
   * 设置畅通路况颜色值【默认0xff00a209】
   *
   * @param smoothColor 畅通颜色值
   */
  public void setSmoothColor(int smoothColor) {
    // Any int is accepted; a value whose top byte is zero is fully transparent in ARGB.
    this.smoothColor = smoothColor;
  }

  /**
   * 获取缓行路况颜色值
   *
   * @return 缓行颜色值
   */
  public int getSlowColor() {
    return slowColor;
  }

  /**
   * 设置缓行路况颜色值【默认0xffff7508】
   *
   * @param slowColor 缓行颜色值
   */
  public void setSlowColor(int slowColor) {
    this.slowColor = slowColor;
  }

  /**
   * 获取拥堵路况颜色值
   *
   * @return 拥堵颜色值
   */
  public int getCongestedColor() {
    return congestedColor;
  }

  /**
   * 设置拥堵路况颜色值【默认0xffea0312】
   *
   * @param congestedColor 拥堵颜色值
   */
  public void setCongestedColor(int congestedColor) {
    this.congestedColor = congestedColor;
  }

  /**
   * 获取严重拥堵路况颜色值
   *
   * @return 严重拥堵颜色值
   */
  public int getSevereColor() {
    return severeColor;
  }

  /**
   * 设置严重拥堵路况颜色值【默认0xff92000a】
   *
   * @param severeColor 严重拥堵颜色值
   */
  public void setSevereColor(int severeColor) {
    this.severeColor = severeColor;
  }

  /**
   * 获取路况路面透明度
   *
   * @return 透明度取值范围0~1
   */
  public float getAlpha() {
    // The 0~1 range is documented only; neither getter nor setter clamps it.
    return alpha;
  }

  /**
   * 设置路况路面透明度，取值范围0~1【默认透明度0.8】
   *
   * @param alpha 透明度取值范围0~1
   */
  public void setAlpha(float alpha) {
    // Not clamped, so values outside 0~1 are passed on as given.
    this.alpha = alpha;
  }

  /**
   * 获取描边颜色
   *
   * @return 边框颜色
   */
  public int getBorderColor() {
    // The default -1 is 0xffffffff as an ARGB int, i.e. opaque white.
    return borderColor;
  }

  /**
   * 设置描边颜色，默认值为-1
   *
   * @param borderColor 边框颜色
   */
  public void setBorderColor(int borderColor) {
    this.borderColor = borderColor;
  }

  /**
   * 获取畅通路面纹理
   *
   * @return 纹理ID
   */
  public int getSmoothTexture() {
    // Every traffic state, including unknown, defaults to texture id 0.
    return smoothTexture;
  }

  /**
   * 设置畅通路面纹理，默认值为0
   *
   * @param smoothTexture 畅通路面纹理
   */
  public void setSmoothTexture(int smoothTexture) {
    this.smoothTexture = smoothTexture;
  }

  /**
   * 获取缓行路面纹理
   *
   * @return 纹理ID
   */
  public int getSlowTexture() {
    return slowTexture;
  }

  /**
   * 设置缓行路面纹理，默认值为0
   *
   * @param slowTexture 缓行路面纹理
   */
  public void setSlowTexture(int slowTexture) {
    this.slowTexture = slowTexture;
  }

  /**
   * 获取拥堵路面纹理
   *
   * @return 纹理ID
   */
  public int getCongestedTexture() {
    return congestedTexture;
  }

  /**
   * 设置拥堵路面纹理，默认值为0
   *
   * @param congestedTexture 拥堵路面纹理
   */
  public void setCongestedTexture(int congestedTexture) {
    this.congestedTexture = congestedTexture;
  }

  /**
   * 获取严重拥堵路面纹理
   *
   * @return 纹理ID
   */
  public int getSevereTexture() {
    return severeTexture;
  }

  /**
   * 设置严重拥堵路面纹理，默认值为0
   *
   * @param severeTexture 严重拥堵路面纹理
   */
  public void setSevereTexture(int severeTexture) {
    this.severeTexture = severeTexture;
  }

  /**
   * 获取未知路况路面纹理
   *
   * @return 纹理ID
   */
  public int getUnknownTexture() {
    return unknownTexture;
  }

  /**
   * 设置未知路况路面纹理，默认值为0
   *
   * @param unknownTexture 未知路况路面纹理
   */
  public void setUnknownTexture(int unknownTexture) {
    this.unknownTexture = unknownTexture;
  }

  /**
   * Defaults to 3; no unit or bounds are applied here.
   */
  public int getLineWidth() {
    return lineWidth;
  }

  public void setLineWidth(int lineWidth) {
    this.lineWidth = lineWidth;
  }
}
