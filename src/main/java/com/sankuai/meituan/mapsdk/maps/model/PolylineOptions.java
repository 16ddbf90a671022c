/*
 * Collects the settings for a new polyline: points, width, one colour or a colour list, texture
 * settings, borders, z-index, visibility and a PatternItem for the line's look. The nested classes
 * hold int constants for line type, colour slots and colour type, and the PatternItem subclasses
 * are plain holders with getters and setters. Most outer setters return this instance for
 * chaining, but setLineType returns void. Nothing checks one setting against another, so a
 * pattern, a texture list and plain colours can all be set at once and are read back as given.
 */
package com.sankuai.meituan.mapsdk.maps.model;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PolylineOptions {
    /**
     * Int constants for setLineType. The setter accepts any int, and lineType starts at 0, the
     * same value as SOLID.
     */
    public static final class LineType {
        public static final int SOLID = 0;
        public static final int DOTTED = 1;
        public static final int DASHED = 2;
        public static final int ARROW = 3;
    }

    /**
     * Slot numbers kept as plain ints: 0 to 9, then 19, 20 and 33. The private constructor means
     * the class is only a namespace and cannot be instantiated.
     */
    public static final class TencentColors {
        private TencentColors() {
        }
        public static final int COLOR_SLOT_0 = 0;
        public static final int COLOR_SLOT_1 = 1;
        public static final int COLOR_SLOT_2 = 2;

        public static final int COLOR_SLOT_3 = 3;
        public static final int COLOR_SLOT_4 = 4;
        public static final int COLOR_SLOT_5 = 5;
        public static final int COLOR_SLOT_6 = 6;

        public static final int COLOR_SLOT_7 = 7;
        public static final int COLOR_SLOT_8 = 8;
        public static final int COLOR_SLOT_9 = 9;
        public static final int COLOR_SLOT_33 = 33;
        public static final int COLOR_SLOT_19 = 19;
        public static final int COLOR_SLOT_20 = 20;
    }

    /**
     * How the line is coloured: by ARGB colours, or by a texture.
     */
    public static final class ColorType {
        /**
         * colorType starts at LINE_COLOR_ARGB, which is 0, and colorType(int) accepts any int.
         */
        public static final int LINE_COLOR_ARGB = 0;
        public static final int LINE_COLOR_TEXTURE = 1;
    }

    /**
     * The look of a line as a whole: one of the patterns below.
     */
    public abstract static class PatternItem {
    }

    /**
     * One colour, with an optional border and arrow texture.
     */
    public static class SingleColorPatten extends PatternItem {
        /**
         * All fields start at Java defaults: colour 0, border colour 0, border width 0, no arrow
         * texture and spacing 0. The setters store any value without checks.
         */
        private int color;
        private int borderColor;
        private float borderWidth;
        private BitmapDescriptor arrowTexture;
        private int arrowSpacing;

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public int getBorderColor() {
            return borderColor;
        }

        public void setBorderColor(int borderColor) {
            this.borderColor = borderColor;
        }

        public float getBorderWidth() {
            return borderWidth;
        }

        public void setBorderWidth(float borderWidth) {
            this.borderWidth = borderWidth;
        }

        public BitmapDescriptor getArrowTexture() {
            return arrowTexture;
        }

        public void setArrowTexture(BitmapDescriptor arrowTexture) {
            this.arrowTexture = arrowTexture;
        }

        public int getArrowSpacing() {
            return arrowSpacing;
        }

        public void setArrowSpacing(int arrowSpacing) {
            this.arrowSpacing = arrowSpacing;
        }
    }

    /**
     * A colour for each stretch of the line: colours[i] from point indexes[i] on.
     */
    public static class MultiColorPatten extends PatternItem {
        /**
         * Fields start null or 0. colors and indexes can only be set together, through
         * colorValues.
         */
        private int[] colors;
        private int[] indexes;
        private int[] borderColors;
        private float borderWidth;
        private BitmapDescriptor arrowTexture;
        private int arrowSpacing;

        /**
         * Both arrays are kept by reference and their lengths are not compared. The caller must
         * keep colors[i] paired with indexes[i] and must not change either array afterwards, or
         * this pattern changes with it.
         */
        public void colorValues(int[] colors, int[] indexes) {
            this.colors = colors;
            this.indexes = indexes;
        }

        public int[] getColors() {
            return colors;
        }

        public int[] getIndexes() {
            return indexes;
        }

        public int[] getBorderColors() {
            return borderColors;
        }

        /**
         * This is a separate array from colors, and no length tie between the two is checked here.
         */
        public void setBorderColors(int[] borderColors) {
            this.borderColors = borderColors;
        }

        public float getBorderWidth() {
            return borderWidth;
        }

        public void setBorderWidth(float borderWidth) {
            this.borderWidth = borderWidth;
        }

        public BitmapDescriptor getArrowTexture() {
            return arrowTexture;
        }

        public void setArrowTexture(BitmapDescriptor arrowTexture) {
            this.arrowTexture = arrowTexture;
        }

        public int getArrowSpacing() {
            return arrowSpacing;
        }

        public void setArrowSpacing(int arrowSpacing) {
            this.arrowSpacing = arrowSpacing;
        }
    }

    /**
     * A dotted line drawn with a texture, the dots spacing apart.
     */
    public static class DotLinePatten extends PatternItem {
        /**
         * texture starts null and spacing starts at 0 until they are set.
         */
        private BitmapDescriptor texture;
        private int spacing;

        public BitmapDescriptor getTexture() {
            return texture;
        }

        public void setTexture(BitmapDescriptor texture) {
            this.texture = texture;
        }

        public int getSpacing() {
            return spacing;
        }

        public void setSpacing(int spacing) {
            this.spacing = spacing;
        }
    }

    /**
     * A dotted line in one colour.
     */
    public static class DotColorLinePatten extends PatternItem {
        /**
         * color starts at 0, which as an ARGB int has alpha 0 and is fully transparent.
         */
        private int color;

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }
    }

    /**
     * pattern starts null, so getPattern returns null until pattern(...) is called.
     */
    private PatternItem pattern;
    private int colorType = ColorType.LINE_COLOR_ARGB;
    private float alpha = 1f;
    private boolean lineCap;
    private boolean useTexture;
    private int arrowSpacing;
    /**
     * These three lists are kept as the caller's own references, so edits made to them after
     * setting show through the getters.
     */
    private List<BitmapDescriptor> customTextureList;
    private List<Integer> customTextureIndex;
    private List<Integer> borderColors;
    private float borderWidth;
    private boolean geodesic = false;
    private int lineType;
    /**
     * color has no initializer and so starts at 0, a transparent ARGB value. texture and colors
     * start null.
     */
    private int color;
    private BitmapDescriptor texture;
    private List<Integer> colors;
    /**
     * Unlike PolygonOptions and MarkerOptions, visible starts false here, so isVisible returns
     * false until setVisible(true) is called.
     */
    private boolean visible = false;
    /**
     * A final list that is never replaced. getPoints returns it directly, so adding to the
     * returned list adds to these options.
     */
    private final List<LatLng> points = new ArrayList<LatLng>();
    private boolean clickable = true;
    private float width = 10;
    private float zIndex = 0;
    /**
     * showArrow starts true, while lineCap, useTexture and geodesic start false.
     */
    private boolean showArrow = true;

    public PolylineOptions setWidth(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions setColor(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions setTexture(BitmapDescriptor texture) {
        this.texture = texture;
        return this;
    }

    public PolylineOptions addPoint(@NonNull LatLng latLng) {
        this.points.add(latLng);
        return this;
    }

    public PolylineOptions addPoints(@NonNull Iterable<LatLng> latLngs) {
        // Gathering into a copy before appending means passing getPoints() itself does not change
        // the list during its own iteration, and an iterator that throws leaves points as it was.
        List<LatLng> copy = new ArrayList<>();
        for (LatLng latLng : latLngs) {
            copy.add(latLng);
        }
        points.addAll(copy);
        return this;
    }

    /**
     * Keeps the caller's list, not a copy. Null is accepted and is also the starting value.
     */
    public PolylineOptions setColors(List<Integer> colors) {
        this.colors = colors;
        return this;
    }

    public PolylineOptions setGeodesic(boolean geodesic) {
        this.geodesic = geodesic;
        return this;
    }

    public PolylineOptions addPoints(LatLng... latLngs) {
        // A List argument picks the Iterable overload above, while separate LatLng arguments or an
        // array come here. addAll adds the array's elements, so the array is not kept, and a call
        // with no arguments adds nothing.
        points.addAll(Arrays.asList(latLngs));
        return this;
    }

    public boolean isVisible() {
        return visible;
    }

    public PolylineOptions setZIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    /**
     * Returns void, unlike the other outer setters, so it cannot sit inside a chain. It stores any
     * int; see LineType.
     */
    public void setLineType(int lineType) {
        this.lineType = lineType;
    }

    public boolean isGeodesic() {
        return geodesic;
    }

    public PolylineOptions setClickable(boolean click) {
        this.clickable = click;
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public PolylineOptions setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public float getWidth() {
        return width;
    }

    public PolylineOptions setShowArrow(boolean showArrow) {
        this.showArrow = showArrow;
        return this;
    }

    public int getColor() {
        return color;
    }

    public float getZIndex() {
        return zIndex;
    }

    public boolean isClickable() {
        return clickable;
    }

    public BitmapDescriptor getTexture() {
        return texture;
    }

    public List<Integer> getColors() {
        return colors;
    }

    public boolean isShowArrow() {
        return showArrow;
    }

    public int getLineType() {
        return lineType;
    }
    /**
     * Takes any PatternItem subclass and keeps it by reference, and passing null clears it.
     */
    public PolylineOptions pattern(PatternItem pattern) {
        this.pattern = pattern;
        return this;
    }

    public PatternItem getPattern() {
        return pattern;
    }

    public PolylineOptions colorType(int colorType) {
        this.colorType = colorType;
        return this;
    }

    public int getColorType() {
        return colorType;
    }

    /**
     * alpha starts at 1, and no clamp to the range 0 to 1 is applied here.
     */
    public PolylineOptions alpha(float alpha) {
        this.alpha = alpha;
        return this;
    }

    public float getAlpha() {
        return alpha;
    }

    /**
     * Round ends of the line when true.
     */
    public PolylineOptions lineCap(boolean lineCap) {
        this.lineCap = lineCap;
        return this;
    }

    public boolean isLineCap() {
        return lineCap;
    }

    /**
     * Draws the line with its texture (setTexture) repeated along it, arrowSpacing apart.
     */
    public PolylineOptions setUseTexture(boolean useTexture) {
        this.useTexture = useTexture;
        return this;
    }

    public boolean isUseTexture() {
        return useTexture;
    }

    /**
     * arrowSpacing starts at 0. This outer value is separate from the arrowSpacing held inside
     * SingleColorPatten and MultiColorPatten.
     */
    public PolylineOptions arrowSpacing(int arrowSpacing) {
        this.arrowSpacing = arrowSpacing;
        return this;
    }

    public int getArrowSpacing() {
        return arrowSpacing;
    }

    /**
     * The textures of the line's stretches; setCustomTextureIndex gives, for each stretch, the
     * position of its texture in this list.
     */
    public PolylineOptions setCustomTextureList(List<BitmapDescriptor> customTextureList) {
        this.customTextureList = customTextureList;
        return this;
    }

    public List<BitmapDescriptor> getCustomTextureList() {
        return customTextureList;
    }

    /**
     * Kept by reference. Entries are not checked against customTextureList's size, so an entry of
     * 5 with a three-item list is stored as is.
     */
    public PolylineOptions setCustomTextureIndex(List<Integer> customTextureIndex) {
        this.customTextureIndex = customTextureIndex;
        return this;
    }

    public List<Integer> getCustomTextureIndex() {
        return customTextureIndex;
    }

    /**
     * Border colours are a List<Integer> here but an int[] in MultiColorPatten, and nothing links
     * the two.
     */
    public PolylineOptions borderColors(List<Integer> borderColors) {
        this.borderColors = borderColors;
        return this;
    }

    public List<Integer> getBorderColors() {
        return borderColors;
    }

    /**
     * borderWidth starts at 0.
     */
    public PolylineOptions borderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
        return this;
    }

    public float getBorderWidth() {
        return borderWidth;
    }
}
