/*
 * Collects the settings for a new text element through chained setters that each return this
 * instance. Defaults are Typeface.DEFAULT, font size 20, z-index 0, rotation 0 and visible, with
 * position, text and object starting null. Only setTypeface guards its input; every other setter
 * stores whatever it gets.
 */
package com.sankuai.meituan.mapsdk.maps.model;

import android.graphics.Typeface;

public class TextOptions {
    private Object object;
    private LatLng position;
    private String text;
    private Typeface typeface = Typeface.DEFAULT;
    /**
     * As ARGB ints, -1 is 0xFFFFFFFF, opaque white, and -16777216 below is 0xFF000000, opaque
     * black. These equal Color.WHITE and Color.BLACK.
     */
    private int backgroundColor = -1;
    private int fontColor = -16777216;
    private int fontSize = 20;
    private float rotation;
    private float zIndex = 0.0F;
    private boolean visible = true;

    public LatLng getPosition() {
        return position;
    }

    public TextOptions setZIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public TextOptions setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public TextOptions setTypeface(Typeface typeface) {
        // A null typeface is ignored, so the last non-null one, or Typeface.DEFAULT, stays in
        // place, and setTypeface(null) can never clear it.
        if(typeface != null) {
            this.typeface = typeface;
        }

        return this;
    }

    public TextOptions setPosition(LatLng latLng) {
        this.position = latLng;
        return this;
    }

    public TextOptions setObject(Object object) {
        this.object = object;
        return this;
    }

    public TextOptions setText(String text) {
        // Null text is accepted and stored, and getText then returns null.
        this.text = text;
        return this;
    }

    public TextOptions setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public TextOptions setRotation(float rotation) {
        this.rotation = rotation;
        return this;
    }

    public TextOptions setFontColor(int fontColor) {
        this.fontColor = fontColor;
        return this;
    }

    public TextOptions setFontSize(int fontSize) {
        this.fontSize = fontSize;
        return this;
    }

    public String getText() {
        return this.text;
    }

    public Typeface getTypeface() {
        return this.typeface;
    }

    public float getRotation() {
        return this.rotation;
    }

    public int getBackgroundColor() {
        return this.backgroundColor;
    }

    public int getFontColor() {
        return this.fontColor;
    }

    public Object getObject() {
        return this.object;
    }

    public int getFontSize() {
        return this.fontSize;
    }

    public float getZIndex() {
        return this.zIndex;
    }

    public boolean isVisible() {
        return this.visible;
    }
}
