/*
 * Chainable settings for a heat overlay: raw or weighted points, radius, opacity, a color gradient
 * and a deprecated color mapper. Each setter returns this. setRadius and setOpacity clamp their
 * input, and the other setters store values as given.
 */
package com.meituan.qcs.android.map.model;

import android.graphics.Color;

import java.util.List;

public class HeatOverlayOptions {

    private List<WeightedLatLng> weightedPoints;
    private List<LatLng> points;
    private int radius;
    private float opacity;
    private int[] gradientColors;
    private float[] gradientStops;
    private IColorMapper colorMapper;

    /**
     * Defaults are radius 20, opacity 0.7, and a two-entry gradient of green at stop 0.2 and red
     * at 1.0. Both point lists start null.
     */
    public HeatOverlayOptions() {
        radius = 20;
        opacity = 0.7f;
        gradientColors = new int[]{Color.rgb(102, 225, 0), Color.rgb(255, 0, 0)};
        gradientStops = new float[]{0.2f, 1.0f};
    }

    public List<WeightedLatLng> getWeightedPoints() {
        return weightedPoints;
    }

    public HeatOverlayOptions setWeightedPoints(List<WeightedLatLng> weightedPoints) {
        this.weightedPoints = weightedPoints;
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public HeatOverlayOptions setPoints(List<LatLng> points) {
        this.points = points;
        return this;
    }

    public int getRadius() {
        return radius;
    }

    public HeatOverlayOptions setRadius(int radius) {
        // Radius is clamped to 10..50; for example 5 becomes 10 and 80 becomes 50.
        if (radius < 10) radius = 10;
        else if (radius > 50) radius = 50;
        this.radius = radius;
        return this;
    }

    public int[] getGradientColors() {
        return gradientColors;
    }

    /**
     * The array is stored by reference, so later changes to the caller's array are seen here.
     */
    public HeatOverlayOptions setGradientColors(int[] gradientColors) {
        this.gradientColors = gradientColors;
        return this;
    }

    public float[] getGradientStops() {
        return gradientStops;
    }

    public HeatOverlayOptions setGradientStops(float[] gradientStops) {
        this.gradientStops = gradientStops;
        return this;
    }

    @Deprecated
    public IColorMapper getColorMapper() {
        return colorMapper;
    }

    @Deprecated
    public HeatOverlayOptions setColorMapper(IColorMapper colorMapper) {
        this.colorMapper = colorMapper;
        return this;
    }

    public float getOpacity() {
        return opacity;
    }

    public HeatOverlayOptions setOpacity(float opacity) {
        // Opacity is clamped to 0..1; for example -0.5 becomes 0 and 1.4 becomes 1.
        if (opacity < 0f) opacity = 0f;
        else if (opacity > 1f) opacity = 1f;
        this.opacity = opacity;
        return this;
    }

    @Deprecated
    public interface IColorMapper {
        // 将数值映射为 argb color
        int mapColor(double d);
    }
}
