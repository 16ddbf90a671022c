/*
 * Holds heat layer settings: gradient colors with their fractions, radius, alpha, and the input as
 * plain points or weighted points. The setters return nothing, so calls cannot be chained.
 */
package com.sankuai.meituan.mapsdk.maps.model;

import android.graphics.Color;

import java.util.List;

public class HeatOverlayOptions {

    /**
     * The default gradient runs from green to red and holds two colors, matching the two entries
     * in gradientFractions.
     */
    private int[] gradientColors = {Color.rgb(102, 225, 0), Color.rgb(255, 0, 0)};
    private float[] gradientFractions = {0.2f, 1.0f};
    private int radius = 18;
    /**
     * Both points and data start null, and nothing here checks which of them has been set.
     */
    private List<LatLng> points;
    private List<WeightedLatLng> data;
    private float alpha = 1f;

    public HeatOverlayOptions() {
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setData(List<WeightedLatLng> data) {
        this.data = data;
    }

    public void setGradientFractions(float[] gradientFractions) {
        // Stores the given array reference as it is, with no copy and no check of its length
        // against the colors.
        this.gradientFractions = gradientFractions;
    }

    public void setGradientColors(int[] gradientColors){
        this.gradientColors = gradientColors;
    }

    public List<WeightedLatLng> getData() {
        return data;
    }

    public void setPoints(List<LatLng> points){
        this.points = points;
    }

    public int[] getGradientColors() {
        return gradientColors;
    }

    public float[] getGradientFractions() {
        return gradientFractions;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public float getAlpha() {
        return alpha;
    }
}
