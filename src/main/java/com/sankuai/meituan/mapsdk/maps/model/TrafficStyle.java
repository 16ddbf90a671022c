/*
 * Carries the traffic layer's style as plain int and float fields, each with one getter and one
 * setter. Setters store values as given, with no range checks. A style whose setters were never
 * called holds 0 for every colour and width, 0.0 for ratio and false for showRoadStyle.
 */
package com.sankuai.meituan.mapsdk.maps.model;

/**
 * The colours of the traffic layer: a fill and a stroke colour for each level of traffic, the road
 * background, the line widths and the layer's opacity (ratio).
 */
public class TrafficStyle {
    /**
     * Four traffic levels, from smooth to seriously congested, each with a fill colour and a
     * matching stroke colour, in that order.
     */
    private int smoothColor;
    private int smoothStrokeColor;
    private int slowColor;
    private int slowStrokeColor;
    private int congestedColor;
    private int congestedStrokeColor;
    private int seriousCongestedColor;
    private int seriousCongestedStrokeColor;
    /**
     * This is not part of the four level pairs; it is set and read on its own.
     */
    private int trafficRoadBackgroundColor;
    /**
     * strokeWidth and width are ints, so a fractional width cannot be stored.
     */
    private int strokeWidth;
    private int width;
    /**
     * A float with no clamping, so setRatio(1.5f) is kept as 1.5 and getRatio returns it
     * unchanged.
     */
    private float ratio;

    public int getSmoothColor() {
        return smoothColor;
    }

    public void setSmoothColor(int smoothColor) {
        this.smoothColor = smoothColor;
    }

    public int getSmoothStrokeColor() {
        return smoothStrokeColor;
    }

    public void setSmoothStrokeColor(int smoothStrokeColor) {
        this.smoothStrokeColor = smoothStrokeColor;
    }

    public int getSlowColor() {
        return slowColor;
    }

    public void setSlowColor(int slowColor) {
        this.slowColor = slowColor;
    }

    public int getSlowStrokeColor() {
        return slowStrokeColor;
    }

    public void setSlowStrokeColor(int slowStrokeColor) {
        this.slowStrokeColor = slowStrokeColor;
    }

    public int getCongestedColor() {
        return congestedColor;
    }

    public void setCongestedColor(int congestedColor) {
        this.congestedColor = congestedColor;
    }

    public int getCongestedStrokeColor() {
        return congestedStrokeColor;
    }

    public void setCongestedStrokeColor(int congestedStrokeColor) {
        this.congestedStrokeColor = congestedStrokeColor;
    }

    public int getSeriousCongestedColor() {
        return seriousCongestedColor;
    }

    public void setSeriousCongestedColor(int seriousCongestedColor) {
        this.seriousCongestedColor = seriousCongestedColor;
    }

    public int getSeriousCongestedStrokeColor() {
        return seriousCongestedStrokeColor;
    }

    public void setSeriousCongestedStrokeColor(int seriousCongestedStrokeColor) {
        this.seriousCongestedStrokeColor = seriousCongestedStrokeColor;
    }

    public int getTrafficRoadBackgroundColor() {
        return trafficRoadBackgroundColor;
    }

    public void setTrafficRoadBackgroundColor(int trafficRoadBackgroundColor) {
        this.trafficRoadBackgroundColor = trafficRoadBackgroundColor;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    /** Whether the roads under the traffic colours keep their own style. */
    public void setShowRoadStyle(boolean showRoadStyle) {
        this.showRoadStyle = showRoadStyle;
    }

    public boolean isShowRoadStyle() {
        return showRoadStyle;
    }

    /**
     * Declared after its accessors, which Java allows. Until setShowRoadStyle is called, it reads
     * false.
     */
    private boolean showRoadStyle;
}
