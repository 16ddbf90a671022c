/*
 * Pairs a required coordinate with a weight: a null coordinate throws, and a negative or NaN
 * weight falls back to 1.0, as does omitting it.
 */
package com.meituan.qcs.android.map.model;

public class WeightedLatLng {
  public final LatLng latLng;
  public final double weight;

  public WeightedLatLng(LatLng latLng, double weight) {
    if (latLng == null) {
      throw new IllegalArgumentException("latLng can not null");
    }
    this.latLng = latLng;
    if (weight >= 0) {
      this.weight = weight;
    } else {
      this.weight = 1.0;
    }
  }

  public WeightedLatLng(LatLng latLng) {
    this(latLng, 1.0d);
  }
}
