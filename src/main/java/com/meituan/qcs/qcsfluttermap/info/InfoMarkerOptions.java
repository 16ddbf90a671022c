/*
 * Bundles the settings for one map marker: the map library's MarkerOptions plus extra fields that
 * MarkerOptions does not carry (anchor, animation, flags, callout offsets, icon text and a callout
 * bitmap). Float fields default to -1f, the same value that CustomMarkerView.setAnchor treats as
 * "leave the anchor unchanged". The nested animation and icon-expansion classes define equals and
 * hashCode, so they can be compared as values.
 */
package com.meituan.qcs.qcsfluttermap.info;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.meituan.qcs.android.map.interfaces.BitmapDescriptor;
import com.meituan.qcs.android.map.model.LatLng;
import com.meituan.qcs.android.map.model.MarkerOptions;

public class InfoMarkerOptions {
    public static final int TYPE_POINT = 0;
    public static final int TYPE_LINE = 1;

    /**
     * Allocated by the constructor, so a new instance starts with a non-null MarkerOptions; the
     * field is public and can still be replaced.
     */
    public MarkerOptions markerOptions;
    /**
     * Defaults to -1f for both axes; CustomMarkerView.setAnchor ignores the pair when either value
     * is exactly -1f.
     */
    public float anchorU = -1f;
    public float anchorV = -1f;
    public InfoMarkerAnimation animation;
    /**
     * Boxed Boolean, so null can stand beside true and false; draggable and flat start as null.
     */
    public Boolean draggable;
    public Boolean flat;
    public float calloutOffsetX = -1f;
    public float calloutOffsetY = -1f;
    /**
     * Unlike draggable and flat, this starts as false rather than null.
     */
    public Boolean visibleOnTop = false;
    public InfoMarkerIconExpansion iconExpansion;
    public InfoMarkerCallout callout;
    public Boolean infoEnabled = null;

    public InfoMarkerOptions()
    {
        markerOptions = new MarkerOptions();
    }

    public static class InfoMarkerAnimation{
        public int duration = -1;
        public long startTime = -1;
        public float rotation = -1f;
        public LatLng position;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            InfoMarkerAnimation that = (InfoMarkerAnimation) o;
            boolean result = true;

            result = result && that.duration == duration;
            result = result && that.startTime == startTime;
            // Floats are compared through their string form, so NaN matches NaN, but 0.0f and
            // -0.0f do not ("0.0" vs "-0.0").
            result = result && Float.toString(that.rotation).equals(Float.toString(rotation));

            // Position is checked only after the scalar fields match; two null positions count as
            // equal.
            if (result) {
                result = position != null ? position.equals(that.position) : that.position == null;
            }
            return result;
        }

        @Override
        public int hashCode() {
            int result = duration;
            // Folds the 64-bit start time into 32 bits by XOR-ing its high and low halves.
            result = 31 * result + (int) (startTime ^ (startTime >>> 32));
            result = 31 * result + Float.floatToIntBits(rotation);
            result = 31 * result + (position != null ? position.hashCode() : 0);
            return result;
        }
    }

    public static class InfoMarkerIconExpansion{
        public int textColor = Color.BLACK;
        public float offsetX = -1F;
        public float offsetY = -1F;
        public float strokeWidth = 2F;
        public float textSize = 12F;
        public BitmapDescriptor icon;
        public String text;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            InfoMarkerIconExpansion that = (InfoMarkerIconExpansion) o;
            boolean result = true;

            result = result && that.textColor == textColor;
            result = result && Float.toString(that.offsetX).equals(Float.toString(offsetX));
            result = result && Float.toString(that.offsetY).equals(Float.toString(offsetY));
            result = result && Float.toString(that.strokeWidth).equals(Float.toString(strokeWidth));
            result = result && Float.toString(that.textSize).equals(Float.toString(textSize));

            // Text and icon are checked only when set on this object; when this.text is null,
            // that.text is not looked at.
            if (result) {
                if (text != null) {
                    result = result && text.equals(that.text);
                }
                if (icon!=null) {
                    // Icon is matched by reference identity, not by bitmap content.
                    result = result && icon == that.icon;
                }
            }
            return result;
        }

        @Override
        public int hashCode() {
            int result = textColor;
            result = 31 * result + Float.floatToIntBits(offsetX);
            result = 31 * result + Float.floatToIntBits(offsetY);
            result = 31 * result + Float.floatToIntBits(strokeWidth);
            result = 31 * result + Float.floatToIntBits(textSize);
            // The icon is not hashed, so expansions that differ only in icon share a hash.
            result = 31 * result + (text != null ? text.hashCode() : 0);
            return result;
        }
    }

    public static class InfoMarkerCallout{
        public Bitmap bitmap;
    }
}
