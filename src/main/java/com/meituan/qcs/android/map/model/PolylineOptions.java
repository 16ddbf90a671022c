/*
 * Collects the settings for drawing a polyline: points, visibility, alpha, width, z-index,
 * clickability, the geodesic flag and one of two styling schemes. The current scheme uses a
 * PatternItem subclass, and each subclass can copy itself. The deprecated scheme stores colours,
 * band indexes, borders and bitmaps directly in this object. The type field records which scheme
 * was applied last, and useNewApi, set by the texture-family methods, makes the plain legacy
 * setters do nothing until a reset clears it.
 */
package com.meituan.qcs.android.map.model;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;

import com.meituan.qcs.android.map.business.BitmapUtils;
import com.meituan.qcs.android.map.factory.BitmapDescriptorFactory;
import com.meituan.qcs.android.map.interfaces.BitmapDescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * 折线参数
 */
public class PolylineOptions {

    /**
     * The default line colour. resetDefaults, setTextureBitmap and every pattern class except
     * DotLinePatten start from it.
     */
    public static final int DEFAULT_COLOR = 0xFF6EC310;
    /**
     * The default gap for textureSpacing, arrowSpacing and the pattern classes' textureSpacing.
     * setColorBand and setBorderedColors pass it as the arrow spacing.
     */
    public static final int DEFAULT_SPACING = 64;
    /**
     * The second default colour. It is SingleColorPatten's secondary colour, MultiColorPatten's
     * border colour and the colour of DotLinePatten's default circle.
     */
    public static final int DEFAULT_SECONDARY_COLOR = 0xFFEC5330;

    /**
     * PALETTE_2 and PALETTE_4 alias the secondary and default colours, so changing those defaults
     * changes these entries too.
     */
    public static final class COLOR {
        public static final int PALETTE_1 = 0xFFBEBEBE;
        public static final int PALETTE_2 = DEFAULT_SECONDARY_COLOR;
        public static final int PALETTE_3 = 0xFFF5C823;
        public static final int PALETTE_4 = DEFAULT_COLOR;
        public static final int PALETTE_5 = 0xFFADD8E6;
        public static final int BLUE = 0xff0000FF;
        public static final int PALETTE_7 = 0xFF87CEEB;

        private COLOR() {}
    }

    /**
     * @deprecated 设定折线的颜色。
     */
    @Deprecated
    public static final int TYPE_COLOR = 1;
    /**
     * @deprecated 设定折线的虚段图样类型
     */
    @Deprecated
    public static final int TYPE_TEXTURE = 2;
    /**
     * 设定折线的虚段图样类型
     */
    @Deprecated
    public static final int TYPE_PATTERN = 3;

    /**
     * Starts as TYPE_PATTERN, and setPattern restores it. The texture-family methods set
     * TYPE_TEXTURE and the plain legacy setters set TYPE_COLOR. The last call wins, and copy
     * branches on this value.
     */
    private int type = TYPE_PATTERN;

    private List<LatLng> points;
    private boolean visible;
    private float alpha;
    private float width;
    private float zIndex;
    private boolean clickable;
    private boolean geodesic;

    /**
     * The constructor installs a default SingleColorPatten; setPattern may replace it with any
     * item, including null.
     */
    private PatternItem pattern;

    /**
     * 线条颜色类型
     */
    @Deprecated
    public static final class LineType {
        /**
         * Values meant for setColorType, which stores whatever int it is given without checking.
         */
        public static final int LINE_TYPE_0 = 0;
        public static final int LINE_TYPE_1 = 1;
        public static final int LINE_TYPE_2 = 2;
        public static final int LINE_TYPE_3 = 3;
        public static final int LINE_TYPE_4 = 4;

        private LineType() {}
    }

    /**
     * 纹理名称
     */
    @Deprecated
    private String textureName;
    /**
     * 相邻纹理的间距，默认值为64.
     */
    @Deprecated
    private int textureSpacing;
    /**
     * 默认纹理为内置箭头  默认false
     */
    @Deprecated
    private boolean defaultArrow;
    /**
     * 填充纹理，如材质箭头集合
     */
    @Deprecated
    private Bitmap texture;
    /**
     * 填充颜色数组
     */
    @Deprecated
    private int[] colors;
    /**
     * 段落索引
     */
    @Deprecated
    private int[] indexes;
    /**
     * 边界宽度
     */
    @Deprecated
    private float borderWidth;
    /**
     * 边界颜色数组
     */
    @Deprecated
    private int[] borderColors;
    /**
     * 箭头纹理
     */
    @Deprecated
    private Bitmap arrowTexture;
    /**
     * 箭头间距，默认值为64；
     */
    @Deprecated
    private int arrowSpacing;
    /**
     * 填充类型
     */
    @Deprecated
    private int innerType;
    /**
     * 是否使用新api
     */
    @Deprecated
    private boolean useNewApi;

    /**
     * Written by setColor and applyColorTexture; resetDefaults sets it back to DEFAULT_COLOR.
     */
    @Deprecated
    private int color;
    /**
     * Written by setColorType; resetDefaults and the texture-family methods set it to -1.
     */
    @Deprecated
    private int colorType;

    public int getType() {
        return type;
    }

    /**
     * 添加单个地理坐标点
     *
     * @param point 待添加的坐标点
     * @return 添加指定坐标点后的PolylineOptions对象
     */
    public PolylineOptions addPoint(@Nullable LatLng point) {
        // A null point is skipped, not stored.
        if (point != null) {
            points.add(point);
        }
        return this;
    }

    /**
     * 添加多个坐标点
     *
     * @param point 要添加的坐标点
     * @return PolylineOptions本身
     */
    public PolylineOptions addPoints(@Nullable Iterable<LatLng> point) {
        if (point == null) return this;
        // Buffering first means that passing this object's own list doubles it once, instead of
        // changing the list while iterating over it.
        List<LatLng> pointList = new ArrayList<LatLng>();
        for (LatLng latLng : point) {
            pointList.add(latLng);
        }
        points.addAll(pointList);
        return this;
    }

    /**
     * 返回点集
     *
     * @return 折线的坐标点列表
     */
    public List<LatLng> getPoints() {
        // Returns the live list, not a copy. Changes made through it affect this object, and after
        // setPoints it is the caller's list.
        return points;
    }

    /**
     * 设置折线是否可见
     *
     * @param visible 布尔值，false隐藏，true显示
     * @return 本身
     */
    public PolylineOptions setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    /**
     * 判断折线是否可见
     *
     * @return false隐藏，true显示
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * 设置折线的透明度
     *
     * @param alpha 透明度, alpha取值范围0~1,1为不透明
     * @return PolylineOptions本身
     */
    public PolylineOptions setAlpha(float alpha) {
        this.alpha = alpha;
        return this;
    }

    /**
     * 返回折线的透明度
     *
     * @return The alpha
     */
    public float getAlpha() {
        return alpha;
    }

    /**
     * 设置折线的宽度
     *
     * @param width The overlay width，宽度
     * @return PolylineOptions本身
     */
    public PolylineOptions setWidth(float width) {
        this.width = width;
        return this;
    }

    /**
     * 返回折线的宽度
     *
     * @return 获取折线的宽度
     */
    public float getWidth() {
        return width;
    }

    /**
     * 设置折线的zIndex
     *
     * @param zIndex The overlay zIndex in float
     * @return PolylineOptions本身
     */
    public PolylineOptions setZIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    /**
     * 返回折线的zIndex
     *
     * @return The zIndex in float
     */
    public float getZIndex() {
        return zIndex;
    }

    /**
     * 设置折线是否可以点击
     *
     * @param clickable false不可点击, true可点击
     * @return The options
     */
    public PolylineOptions setClickable(boolean clickable) {
        this.clickable = clickable;
        return this;
    }

    /**
     * 返回折线是否可点击, true表示可点击
     *
     * @return The clickable
     */
    public boolean isClickable() {
        return clickable;
    }

    /**
     * 设置折线是否可以大地投影
     *
     * @param geodesic false不可大地投影, true大地投影
     * @return The options
     */
    public PolylineOptions setGeodesic(boolean geodesic) {
        this.geodesic = geodesic;
        return this;
    }

    /**
     * 返回折线是否可大地投影, true表示可大地投影
     *
     * @return The geodesic
     */
    public boolean isGeodesic() {
        return geodesic;
    }

    /**
     * 设置折线虚段图样
     *
     * @param pattern the pattern to be set
     * @return A polyline object with pattern
     */
    public PolylineOptions setPattern(PatternItem pattern) {
        // Switches back to the pattern scheme but leaves useNewApi and the legacy texture fields
        // unchanged. After a texture-family call, the legacy setters therefore stay ignored.
        this.type = TYPE_PATTERN;
        this.pattern = pattern;
        return this;
    }

    /**
     * 返回折线虚段图样
     *
     * @return patten
     */
    public PatternItem getPattern() {
        return pattern;
    }

    /**
     * 返回折线是否可点击
     *
     * @return The clickable of type boolean
     */
    @Deprecated
    public boolean isClickableAlt() {
        // Gives the same result as isClickable.
        return clickable;
    }

    /**
     * 设置拥有单种颜色折线。
     *
     * @param color 颜色
     * @return the PolylineOptions object
     * @deprecated 设置拥有单种颜色折线。
     */
    @Deprecated
    public PolylineOptions setSolidColor(int color) {
        // Passes through setColorBand, setColorBandTexture and setTextureBands to
        // applyTextureBands. The result is one band of this colour starting at segment 0, with
        // border colour 0, border width 0, no arrow bitmap and the default spacing.
        return setColorBand(color, 0, 0);
    }

    /**
     * 设置带边框的单色带折线。
     *
     * @param color       填充颜色
     * @param borderColor 边框颜色
     * @param borderWidth 边框宽度。
     * @return PolylineOptions本身
     * @deprecated 单色带主题色带添加边界
     */
    @Deprecated
    public PolylineOptions setColorBand(int color, int borderColor, int borderWidth) {
        return setColorBandTexture(color, borderColor, borderWidth, null, DEFAULT_SPACING);
    }

    /**
     * 设置拥有单种颜色折线。
     *
     * @param color       颜色
     * @param borderColor 边框颜色
     * @param borderWidth 边框宽度
     * @param arrowType   箭头纹理
     * @param arrowSpace  箭头间距
     * @return PolylineOptions本身
     * @deprecated 设置单色带箭头主题色带
     */
    @Deprecated
    public PolylineOptions setColorBandTexture(int color, int borderColor, int borderWidth, Bitmap arrowType, int arrowSpace) {
        // Wraps the colour, a start index of 0 and the border colour in one-element arrays for the
        // multi-band path.
        return setTextureBands(new int[]{color}, new int[]{0}, new int[]{borderColor}, borderWidth, arrowType, arrowSpace);
    }

    /**
     * 创建带多种颜色的折线。
     *
     * @param colors 填充颜色数组
     * @param splits 色带映射segment index
     * @return Color bands polyline options
     * @deprecated 设置多色带主题，不带边框
     */
    @Deprecated
    public PolylineOptions setColorBands(int[] colors, int[] splits) {
        // Passes no border-colour array and a border width of 0.
        return setBorderedColors(colors, splits, null, 0);
    }

    /**
     * 设置拥有多色带的折线。
     *
     * @param colors      填充颜色数组
     * @param splits      色带映射segment index
     * @param borderColor 包边颜色
     * @param borderWidth 包边宽度
     * @return 多色带折线参数
     * @deprecated 设置有边框的多色带主题
     */
    @Deprecated
    public PolylineOptions setColorBandsBordered(int[] colors, int[] splits, int borderColor, float borderWidth) {
        return setBorderedColors(colors, splits, new int[]{borderColor}, borderWidth);
    }

    /**
     * 设置带边框的多色带折线
     *
     * @param colors      颜色
     * @param splits      色带映射segment index
     * @param borderColor 边框颜色
     * @param borderWidth 边框宽度
     * @return PolylineOptions本身
     * @deprecated 设置多色带主题，带边框
     */
    @Deprecated
    public PolylineOptions setBorderedColors(int[] colors, int[] splits, int[] borderColor, float borderWidth) {
        return setTextureBands(colors, splits, borderColor, borderWidth, null, DEFAULT_SPACING);
    }

    /**
     * 设置带箭头纹理的色带
     *
     * @param colors       颜色
     * @param splits       色带映射segment index
     * @param borderColor  边框颜色
     * @param borderWidth  边框宽度
     * @param arrowTexture 箭头的texture
     * @param arrowSpacing 箭头的间距大小
     * @return PolylineOptions本身
     * @deprecated 设置多色带箭头主题 arrow主题色带
     */
    @Deprecated
    public PolylineOptions setTextureBands(int[] colors, int[] splits, int[] borderColor, float borderWidth, Bitmap arrowTexture, int arrowSpacing) {
        // Every band-style deprecated setter ends here.
        return applyTextureBands(colors, splits, borderColor, borderWidth, arrowTexture, arrowSpacing);
    }

    /**
     * 设置单种颜色的纹理。
     *
     * @param color 颜色
     * @return the PolylineOptions
     * @deprecated 为纹理设置纯色
     */
    @Deprecated
    public PolylineOptions setSolidColorTexture(int color) {
        // Stores this colour and no texture bitmap.
        return applyColorTexture(color, null);
    }

    /**
     * 以默认颜色设置纹理
     *
     * @param texture 纹理
     * @return the PolylineOptions
     * @deprecated 仅仅只是设置箭头主题的种类，原为箭头样式
     */
    @Deprecated
    public PolylineOptions setTextureBitmap(Bitmap texture) {
        // Keeps the default colour and stores the bitmap as the texture.
        return applyColorTexture(DEFAULT_COLOR, texture);
    }

    @Deprecated
    public PolylineOptions setTexture(Bitmap texture) {
        // Resets every legacy texture field first, so earlier colours, bands and borders are
        // dropped. innerType becomes 3, and colorType stays at -1 from the reset.
        resetDefaults();
        this.type = TYPE_TEXTURE;
        this.useNewApi = true;
        this.innerType = 3;
        this.texture = texture;
        return this;
    }

    @Deprecated
    private PolylineOptions applyTextureBands(int[] colors, int[] splits, int[] borderColor, float borderWidth, Bitmap arrowTexture, int arrowSpacing) {
        // Starts from resetDefaults, so no value from an earlier texture-family call survives. It
        // then records innerType 1 and stores the arrays by reference, so later changes to the
        // caller's arrays show through.
        resetDefaults();
        this.type = TYPE_TEXTURE;
        this.useNewApi = true;
        this.colorType = -1;
        this.innerType = 1;
        this.colors = colors;
        this.indexes = splits;
        this.borderColors = borderColor;
        this.borderWidth = borderWidth;
        this.arrowTexture = arrowTexture;
        this.arrowSpacing = arrowSpacing;
        return this;
    }

    @Deprecated
    private PolylineOptions applyColorTexture(int color, Bitmap texture) {
        // Follows the same reset-then-set order with innerType 2, keeping one colour and an
        // optional bitmap.
        resetDefaults();
        this.type = TYPE_TEXTURE;
        this.useNewApi = true;
        this.colorType = -1;
        this.innerType = 2;
        this.color = color;
        this.texture = texture;
        return this;
    }

    @Deprecated
    public float getBorderWidth() {
        return borderWidth;
    }

    @Deprecated
    public int[] getBorderColors() {
        return borderColors;
    }

    @Deprecated
    public Bitmap getArrowTexture() {
        return arrowTexture;
    }

    @Deprecated
    public int getArrowSpacing() {
        return arrowSpacing;
    }

    @Deprecated
    public Bitmap getTexture() {
        return texture;
    }

    @Deprecated
    public int getInnerType() {
        return innerType;
    }

    /**
     * @param colorType 设置线条渐变类型  {@link LineType}
     * @return the PolylineOptions
     * @deprecated 设置线条渐变类型
     */
    @Deprecated
    public PolylineOptions setColorType(int colorType) {
        // After any texture-family call this does nothing until a reset. setColor, setTextureName,
        // setTextureSpacing, setColorBandIndexes and setDefaultArrow have the same guard.
        if (useNewApi) return this;
        this.type = TYPE_COLOR;
        this.colorType = colorType;
        return this;
    }

    @Deprecated
    public int getColorType() {
        return colorType;
    }

    /**
     * @param color 设置线条的颜色
     * @return the PolylineOptions
     * @deprecated 设置线条的颜色
     */
    @Deprecated
    public PolylineOptions setColor(int color) {
        if (useNewApi) return this;
        this.type = TYPE_COLOR;
        this.color = color;
        return this;
    }

    /**
     * 获取线条的颜色
     *
     * @return the color
     */
    @Deprecated
    public int getColor() {
        return color;
    }

    /**
     * @return the TextureName
     * @deprecated 获取纹理名称
     */
    @Deprecated
    public String getTextureName() {
        return textureName;
    }

    /**
     * 设置纹理名称
     *
     * @param textureName Texture name
     * @return the PolylineOptions object
     * @deprecated 设置纹理名称
     */
    @Deprecated
    public PolylineOptions setTextureName(String textureName) {
        if (useNewApi) return this;
        this.type = TYPE_COLOR;
        this.textureName = textureName;
        return this;
    }

    @Deprecated
    public int getTextureSpacing() {
        return textureSpacing;
    }

    /**
     * 设置相邻纹理的间距
     *
     * @param textureSpacing 纹理间距
     * @return the PolylineOptions object
     * @deprecated 设置相邻纹理的间距
     */
    @Deprecated
    public PolylineOptions setTextureSpacing(int textureSpacing) {
        if (useNewApi) return this;
        this.type = TYPE_COLOR;
        this.textureSpacing = textureSpacing;
        return this;
    }

    /**
     * 设置多色带的颜色及索引
     *
     * @param color            颜色值
     * @param colorBandIndexes 色带索引
     * @return the PolylineOptions object
     * @deprecated 设置多色带的颜色及索引
     */
    @Deprecated
    public PolylineOptions setColorBandIndexes(int[] color, int[] colorBandIndexes) {
        if (useNewApi) return this;
        this.type = TYPE_COLOR;
        // Writes the same colors and indexes fields the band methods use, by reference, without
        // touching borders or arrows.
        this.colors = color;
        this.indexes = colorBandIndexes;
        return this;
    }

    @Deprecated
    public int[] getColors() {
        return colors;
    }

    @Deprecated
    public int[] getIndexes() {
        return indexes;
    }

    @Deprecated
    private void resetDefaults() {
        // Clearing useNewApi re-enables the legacy setters. Every texture-family field returns to
        // its default, while textureName, textureSpacing, defaultArrow and type are left alone.
        useNewApi = false;
        colorType = -1;
        innerType = 1;
        color = DEFAULT_COLOR;
        texture = null;
        colors = null;
        indexes = null;
        borderWidth = 0;
        borderColors = null;
        arrowTexture = null;
        arrowSpacing = DEFAULT_SPACING;
    }

    /**
     * 判断是否显示箭头
     *
     * @return true 表示显示箭头
     * @deprecated 判断是否显示箭头
     */
    @Deprecated
    public boolean isDefaultArrow() {
        return defaultArrow;
    }

    /**
     * @param arrow 是否显示箭头
     * @return the PolylineOptions object
     * @deprecated 设置是否显示箭头
     */
    @Deprecated
    public PolylineOptions setDefaultArrow(boolean arrow) {
        if (useNewApi) return this;
        this.type = TYPE_COLOR;
        this.defaultArrow = arrow;
        return this;
    }

    /**
     * 构造
     */
    public PolylineOptions() {
        points = new ArrayList<>();
        visible = true;
        alpha = 1.0f;
        width = 32;
        zIndex = 0.0f;
        clickable = false;
        geodesic = true;
        // Each instance gets its own default pattern. type stays TYPE_PATTERN from its initialiser
        // because no call here changes it.
        pattern = new SingleColorPatten();
        this.textureName = "";
        textureSpacing = DEFAULT_SPACING;
        defaultArrow = false;
        // Called last so the texture-family fields get exactly the values a reset gives.
        resetDefaults();
    }

    public void setPoints(List<LatLng> points) {
        // Stores the caller's list itself, so later addPoint and addPoints calls change that list.
        this.points = points;
    }

    public PolylineOptions copy() {
        PolylineOptions copied = new PolylineOptions();
        // The copy starts from constructor defaults, so any field not copied below keeps its
        // default value. geodesic is copied on both paths.
        copied.setGeodesic(geodesic);
        if (this.type == TYPE_PATTERN) {
            // The copy gets its own list, but the LatLng objects are shared.
            if (points != null) copied.addPoints(points);
            copied.setVisible(visible);
            copied.setAlpha(alpha);
            copied.setWidth(width);
            copied.setZIndex(zIndex);
            copied.setClickable(clickable);
            // The pattern is copied through its own copy method, and a null pattern stays null.
            // Legacy fields are not copied on this path, so the copy's useNewApi stays false.
            copied.setPattern(pattern != null? pattern.copy() : null);
        } else {
            // Any other type is rebuilt through the legacy setters. The fresh copy has useNewApi
            // false, so none of them is ignored, and each sets type to TYPE_COLOR. The type and
            // texture-family fields are then carried over directly.
            if (points != null) for (LatLng point : this.points) copied.addPoint(point);
            // On this path the pattern is not copied, and the copy keeps its new default
            // SingleColorPatten.
            copied.setVisible(visible);
            copied.setColorType(colorType);
            copied.setColor(color);
            copied.setAlpha(alpha);
            copied.setWidth(width);
            copied.setZIndex(zIndex);
            copied.setTextureName(this.textureName);
            copied.setDefaultArrow(defaultArrow);
            copied.setTextureSpacing(textureSpacing);
            // The arrays are cloned so the copy's bands do not follow later changes to this
            // object's arrays.
            copied.setColorBandIndexes(colors != null ? colors.clone() : null, indexes != null ? indexes.clone() : null);
            copied.setClickable(clickable);
            copied.type = this.type;
            copied.useNewApi = this.useNewApi;
            copied.innerType = this.innerType;
            // Bitmaps are shared, not duplicated, while borderColors is cloned like colors and
            // indexes.
            copied.texture = this.texture;
            copied.borderWidth = this.borderWidth;
            copied.borderColors = borderColors != null ? borderColors.clone() : null;
            copied.arrowTexture = this.arrowTexture;
            copied.arrowSpacing = this.arrowSpacing;
        }
        return copied;
    }

    @Override
    public String toString(){
        // Array fields print as Java's default array text (type and hash), not their contents.
        return "PolylineOptions["
                + "Points:" + points
                + ",IsVisible:" + visible
                + ",Alpha:" + alpha
                + ",Width:" + width
                + ",ZIndex:" + zIndex
                + ",Clickable:" + clickable
                + ",LineType:" + colorType
                + ",Color:" + color
                + ",TextureName:" + textureName
                + ",IsDefaultArrow:" + defaultArrow
                + ",Texture:" + texture
                + ",TextureSpacing:" + textureSpacing
                + ",Colors:" + colors
                + ",Indexes:" + indexes
                + ",BorderWidth:" + borderWidth
                + ",BorderColors:" + borderColors
                + ",ArrowTexture:" + arrowTexture
                + ",ArrowSpacing:" + arrowSpacing
                + ",InnerType:" + innerType
                + "IsUseNewApi:" + useNewApi
                + "]";
    }

    /**
     * PolylineOptions.copy relies on each subclass returning a separate instance from copy.
     */
    public static abstract class PatternItem {
        public abstract PatternItem copy();
    }

    public static class SingleColorPatten extends PatternItem {
        private int color = DEFAULT_COLOR;
        private int secondaryColor = DEFAULT_SECONDARY_COLOR;;
        private int borderWidth = 0;
        private BitmapDescriptor texture = null;
        private int textureSpacing = DEFAULT_SPACING;

        public int getColor() {
            return this.color;
        }

        public SingleColorPatten setColor(int color) {
            this.color = color;
            return this;
        }

        public int getSecondaryColor() {
            return this.secondaryColor;
        }


        public SingleColorPatten setSecondaryColor(int color) {
            this.secondaryColor = color;
            return this;
        }

        public int getBorderWidth() {
            return this.borderWidth;
        }

        public SingleColorPatten setBorderWidth(int width) {
            this.borderWidth = width;
            return this;
        }

        public BitmapDescriptor getTexture() {
            return this.texture;
        }

        public SingleColorPatten setTexture(BitmapDescriptor texture) {
            this.texture = texture;
            return this;
        }

        public int getTextureSpacing() {
            return textureSpacing;
        }

        public SingleColorPatten setTextureSpacing(int textureSpacing) {
            this.textureSpacing = textureSpacing;
            return this;
        }

        @Override
        public PatternItem copy() {
            // Copies every field; the texture descriptor is shared, not duplicated.
            SingleColorPatten copied = new SingleColorPatten();

            copied.setColor(this.color);
            copied.setSecondaryColor(this.secondaryColor);
            copied.setBorderWidth(this.borderWidth);
            copied.setTexture(this.texture);
            copied.setTextureSpacing(this.textureSpacing);

            return copied;
        }
    }

    /**
     * The setters store the arrays by reference, and colors and indexes are always replaced
     * together.
     */
    public static class MultiColorPatten extends PatternItem {
        private int[] colors = { DEFAULT_COLOR };
        private int[] indexes = { 0 };
        private int[] borderColors = { DEFAULT_SECONDARY_COLOR };
        private float borderWidth = 0;
        private BitmapDescriptor texture = null;
        private int textureSpacing = DEFAULT_SPACING;

        public MultiColorPatten setColorsAndIndexes(int[] colors, int[] indexes) {
            this.colors = colors;
            this.indexes = indexes;
            return this;
        }

        public int[] getColors() {
            return this.colors;
        }

        public int[] getIndexes() {
            return this.indexes;
        }

        public int[] getBorderColors() {
            return this.borderColors;
        }

        public MultiColorPatten setBorderColors(int[] color) {
            this.borderColors = color;
            return this;
        }

        public int getFirstBorderColor() {
            // A null array falls back to the secondary default. Otherwise the first entry is read,
            // so a non-null array needs at least one entry.
            if (this.borderColors == null) return DEFAULT_SECONDARY_COLOR;
            return this.borderColors[0];
        }


        public MultiColorPatten setBorderColor(int color) {
            // Replaces the whole array with a one-element array holding this colour.
            this.borderColors = new int[1];
            this.borderColors[0] = color;
            return this;
        }

        public float getBorderWidth() {
            return this.borderWidth;
        }

        public MultiColorPatten setBorderWidth(float width) {
            this.borderWidth = width;
            return this;
        }

        public BitmapDescriptor getTexture() {
            return this.texture;
        }

        public MultiColorPatten setTexture(BitmapDescriptor texture) {
            this.texture = texture;
            return this;
        }

        public int getTextureSpacing() {
            return textureSpacing;
        }

        public MultiColorPatten setTextureSpacing(int textureSpacing) {
            this.textureSpacing = textureSpacing;
            return this;
        }

        @Override
        public PatternItem copy() {
            MultiColorPatten copied = new MultiColorPatten();

            // Arrays are cloned and nulls stay null; the texture descriptor is shared.
            copied.setColorsAndIndexes(
                    this.colors != null ? this.colors.clone() : null,
                    this.indexes != null ? this.indexes.clone() : null);
            copied.setBorderColors(this.borderColors != null ? this.borderColors.clone() : null);
            copied.setBorderWidth(this.borderWidth);
            copied.setTexture(this.texture);
            copied.setTextureSpacing(this.textureSpacing);

            return copied;
        }
    }

    public static class DotLinePatten extends PatternItem {
        private int spacing = 16;
        /**
         * Each new instance, copies included, builds its own circle bitmap through BitmapUtils
         * when it is constructed.
         */
        private BitmapDescriptor texture = BitmapDescriptorFactory
                .fromBitmap(BitmapUtils.createCircleBitmap(
                        DEFAULT_SECONDARY_COLOR, 8));

        public DotLinePatten() {
        }

        public int getSpacing() {
            return spacing;
        }

        public DotLinePatten setSpacing(int spacing) {
            this.spacing = spacing;
            return this;
        }

        public BitmapDescriptor getTexture() {
            return texture;
        }

        public DotLinePatten setTexture(BitmapDescriptor texture) {
            this.texture = texture;
            return this;
        }

        @Override
        public PatternItem copy() {
            // The copy's freshly built circle is replaced by the source's texture, so both share
            // one descriptor.
            DotLinePatten copied = new DotLinePatten();
            copied.setSpacing(this.spacing);
            copied.setTexture(this.texture);
            return copied;
        }
    }

    public static class DotColorLinePatten extends PatternItem {
        private int color = DEFAULT_COLOR;

        public DotColorLinePatten() {
        }

        public int getColor() {
            return color;
        }

        public DotColorLinePatten setColor(int color) {
            this.color = color;
            return this;
        }

        @Override
        public PatternItem copy() {
            DotColorLinePatten copied = new DotColorLinePatten();
            copied.setColor(this.color);
            return copied;
        }
    }
}
