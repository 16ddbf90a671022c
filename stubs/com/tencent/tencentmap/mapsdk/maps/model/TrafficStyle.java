/*
 * Stand-in for the Tencent map SDK (TrafficStyle): the colours and widths of the traffic layer's roads; it keeps
 * what is set.
 */
package com.tencent.tencentmap.mapsdk.maps.model;

/**
 * Keeps each colour and width that is set, but has no getter, so in this stub nothing ever reads
 * the values back.
 */
public class TrafficStyle {

    private int congestedColor;
    private int congestedStrokeColor;
    private int seriousCongestedColor;
    private int seriousCongestedStrokeColor;
    private int slowColor;
    private int slowStrokeColor;
    private int smoothColor;
    private int smoothStrokeColor;
    private int width;
    private int strokeWidth;

    public void setCongestedColor(int congestedColor) {
        this.congestedColor = congestedColor;
    }

    public void setCongestedStrokeColor(int congestedStrokeColor) {
        this.congestedStrokeColor = congestedStrokeColor;
    }

    public void setSeriousCongestedColor(int seriousCongestedColor) {
        this.seriousCongestedColor = seriousCongestedColor;
    }

    public void setSeriousCongestedStrokeColor(int seriousCongestedStrokeColor) {
        this.seriousCongestedStrokeColor = seriousCongestedStrokeColor;
    }

    public void setSlowColor(int slowColor) {
        this.slowColor = slowColor;
    }

    public void setSlowStrokeColor(int slowStrokeColor) {
        this.slowStrokeColor = slowStrokeColor;
    }

    public void setSmoothColor(int smoothColor) {
        this.smoothColor = smoothColor;
    }

    public void setSmoothStrokeColor(int smoothStrokeColor) {
        this.smoothStrokeColor = smoothStrokeColor;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }
}
