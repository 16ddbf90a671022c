/*
 * Converts map objects between the app's own map model and the map SDK's model, in both
 * directions, through static methods that keep no state beyond a log tag. Most converters are a
 * null check followed by a field-by-field copy, and the LatLng, LatLng list, bitmap descriptor and
 * bounds helpers are reused by the larger ones. Polylines take the longest path:
 * choosePolylineOptions sends types 1 and 2 to convertPolylineOptionsForMode, which picks a style
 * from the color type and a mode value and may compose arrow textures with createArrowTexture, and
 * sends every other type to the pattern-based convertPolylineOptions. Per-point colors come from
 * expandColorValues, which first sorts the index and color arrays in place with sortByKeys and
 * insertElementAt, while per-segment colors use findSegmentIndex. The width of any generated
 * texture flows back so the line is widened to fit it.
 */
package com.meituan.qcs.android.map.meituanadapter.mapsdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.SparseArrayCompat;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseIntArray;

import com.meituan.qcs.android.map.Logger;
import com.meituan.qcs.android.map.business.BitmapUtils;
import com.meituan.qcs.android.map.business.Utils;
import com.meituan.qcs.android.map.interfaces.Circle;
import com.meituan.qcs.android.map.interfaces.HeatOverlay;
import com.meituan.qcs.android.map.interfaces.Marker;
import com.meituan.qcs.android.map.interfaces.Overlay;
import com.meituan.qcs.android.map.interfaces.Polygon;
import com.meituan.qcs.android.map.interfaces.Polyline;
import com.meituan.qcs.android.map.model.BaseCameraUpdate;
import com.meituan.qcs.android.map.model.CameraMapGestureType;
import com.meituan.qcs.android.map.model.LatLng;
import com.meituan.qcs.android.map.model.Poi;
import com.sankuai.meituan.mapsdk.maps.CameraUpdate;
import com.sankuai.meituan.mapsdk.maps.CameraUpdateFactory;
import com.sankuai.meituan.mapsdk.maps.interfaces.IMapElement;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptorFactory;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;
import com.sankuai.meituan.mapsdk.maps.model.CircleOptions;
import com.sankuai.meituan.mapsdk.maps.model.CustomMapStyleOptions;
import com.sankuai.meituan.mapsdk.maps.model.HeatOverlayOptions;
import com.sankuai.meituan.mapsdk.maps.model.LatLngBounds;
import com.sankuai.meituan.mapsdk.maps.model.MapPoi;
import com.sankuai.meituan.mapsdk.maps.model.MarkerOptions;
import com.sankuai.meituan.mapsdk.maps.model.MyLocationStyle;
import com.sankuai.meituan.mapsdk.maps.model.PolygonOptions;
import com.sankuai.meituan.mapsdk.maps.model.PolylineOptions;
import com.sankuai.meituan.mapsdk.maps.model.RestrictBoundsFitMode;
import com.sankuai.meituan.mapsdk.maps.model.TrafficStyle;
import com.sankuai.meituan.mapsdk.maps.model.WeightedLatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static converters, package-level apart from the public toCameraUpdate, and the
 * private constructor below keeps it from being instantiated. Each converter builds a new target
 * object rather than changing its argument, except that the colored polyline paths sort the arrays
 * returned by getIndexes and getColors before reading them.
 */
@SuppressWarnings("WeakerAccess,deprecation,unused")
final class MeituanConvertUtils {
    /**
     * Prefix for the debug messages written by applyColorsAndTextures.
     */
    private static final String logTag = "MeituanConvertUtils";

    private MeituanConvertUtils() {
    }

    /**
     * Returns null for a null argument and also when any step throws, after printing the stack
     * trace, so callers must handle null either way. The icon is rasterized with getBitmap(null)
     * and wrapped as a fresh SDK descriptor. Position, anchor, snippet and title are set only when
     * present, while the flags and numbers below are always copied.
     */
    static MarkerOptions convertMarkerOptions(@NonNull com.meituan.qcs.android.map.model.MarkerOptions options) {
        if (options == null) {
            return null;
        }

        try {
            MarkerOptions tMarkerOptions = new MarkerOptions();

            if (options.getIcon() != null) {
                tMarkerOptions.setIcon(BitmapDescriptorFactory.fromBitmap(options.getIcon().getBitmap(null)));
            }
            if (options.getPosition() != null) {
                tMarkerOptions.setPosition(toSdkLatLng(options.getPosition()));
            }
            // -1f on either axis leaves the anchor untouched: with anchorU 0.5 and anchorV -1 no
            // setAnchor call is made at all, so both axes keep the SDK object's own anchor.
            if (options.getAnchorU() != -1f && options.getAnchorV() != -1f) {
                tMarkerOptions.setAnchor(options.getAnchorU(), options.getAnchorV());
            }
            // TextUtils.isEmpty is true for null and for zero-length text, so such snippets and
            // titles are never written.
            if (!TextUtils.isEmpty(options.getSnippet())) {
                tMarkerOptions.setSnippet(options.getSnippet());
            }
            if (!TextUtils.isEmpty(options.getTitle())) {
                tMarkerOptions.setTitle(options.getTitle());
            }

            tMarkerOptions.setDraggable(options.isDraggable());
            tMarkerOptions.setVisible(options.isVisible());
            // The z-index is truncated toward zero, so 2.9 becomes 2 and -0.5 becomes 0, and
            // layers that differ only in their fraction end up equal.
            tMarkerOptions.setZIndex((int) options.getZIndex());
            // The info window offset is the period negated: a period of 12 gives an offset of -12.
            tMarkerOptions.setInfoWindowOffsetY(-options.getPeriod());
            // 设置是否显示infoWindow
            tMarkerOptions.infoWindowEnable(options.isInfoWindowEnabled());
            // 是否选中
            tMarkerOptions.select(options.isSelected());
            // Marker旋转角度
            tMarkerOptions.setRotation(options.getRotation());
            // 快速加载
            tMarkerOptions.fastLoad(options.isFastLoad());
            return tMarkerOptions;
        } catch (Exception e) {
            // Failures are only printed, and control falls through to the return of null below.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Null maps to null; otherwise a new model LatLng is built with the same latitude and
     * longitude.
     */
    static LatLng fromSdkLatLng(com.sankuai.meituan.mapsdk.maps.model.LatLng latLng) {
        return latLng == null ? null : new LatLng(latLng.latitude, latLng.longitude);
    }

    static com.sankuai.meituan.mapsdk.maps.model.LatLng toSdkLatLng(@NonNull LatLng latLng) {
        return latLng == null ? null : new com.sankuai.meituan.mapsdk.maps.model.LatLng(latLng.latitude, latLng.longitude);
    }

    /**
     * A null list gives null; otherwise a new ArrayList of the same size and order is returned,
     * where a null element stays null because fromSdkLatLng passes null through.
     */
    static List<LatLng> fromSdkLatLngList(List<com.sankuai.meituan.mapsdk.maps.model.LatLng> list) {
        if (list == null) {
            return null;
        }
        List<LatLng> sdkList = new ArrayList<>();
        for (com.sankuai.meituan.mapsdk.maps.model.LatLng latLng : list) {
            sdkList.add(fromSdkLatLng(latLng));
        }
        return sdkList;
    }

    /**
     * Mirror of fromSdkLatLngList for the other direction, used wherever points are handed to the
     * SDK; the input list is only read.
     */
    static List<com.sankuai.meituan.mapsdk.maps.model.LatLng> toSdkLatLngList(List<LatLng> list) {
        if (list == null) {
            return null;
        }
        List<com.sankuai.meituan.mapsdk.maps.model.LatLng> sdkList = new ArrayList<>();
        for (LatLng latLng : list) {
            sdkList.add(toSdkLatLng(latLng));
        }
        return sdkList;
    }

    /**
     * Types 1 and 2 need the mode value and go to convertPolylineOptionsForMode. Every other type,
     * unknown ones included, is converted from its pattern by convertPolylineOptions, which
     * ignores the mode. A null argument gives null before either path runs.
     */
    static PolylineOptions choosePolylineOptions(int aMapMode, com.meituan.qcs.android.map.model.PolylineOptions mapPolylineOptions) {
        if (mapPolylineOptions == null) {
            return null;
        }

        if (mapPolylineOptions.getType() != 1
                && mapPolylineOptions.getType() != 2) {
          return convertPolylineOptions(mapPolylineOptions);
        } else {
            return convertPolylineOptionsForMode(aMapMode, mapPolylineOptions);
        }
    }

    /**
     * 将map的PolylineOptions转换成SDK的PolylineOptions
     */
    static PolylineOptions convertPolylineOptions(@NonNull com.meituan.qcs.android.map.model.PolylineOptions options) {
        // Both the pattern and the point list are required: if either is null the whole conversion
        // yields null rather than a partial line. The pattern is translated by convertPatternItem,
        // and the remaining fields are copied one to one.
        if (options == null) {
            return null;
        }
        com.meituan.qcs.android.map.model.PolylineOptions.PatternItem tmPolylineOptionsPattenItem = options.getPattern();
        if (tmPolylineOptionsPattenItem == null) {
            return null;
        }
        if (options.getPoints() == null) {
            return null;
        }
        PolylineOptions tPolylineOptions = new PolylineOptions();
        // pattern
        tPolylineOptions.pattern(convertPatternItem(tmPolylineOptionsPattenItem));
        // points
        List<LatLng> tmArrPoint = options.getPoints();
        // An empty point list is allowed and simply adds no points; the result is still returned.
        if (tmArrPoint != null && tmArrPoint.size() > 0) {
            tPolylineOptions.addPoints(toSdkLatLngList(tmArrPoint));
        }
        // alpha
        tPolylineOptions.alpha(options.getAlpha());
        // width
        tPolylineOptions.setWidth(options.getWidth());
        // z index
        tPolylineOptions.setZIndex((int) options.getZIndex());
        // visible
        tPolylineOptions.setVisible(options.isVisible());
        // clickable
        tPolylineOptions.setClickable(options.isClickable());
        // line cap
        tPolylineOptions.lineCap(options.isGeodesic());
        // The width here is the requested one unchanged; only convertPolylineOptionsForMode widens
        // a line to fit a texture it generates.
        return tPolylineOptions;
    }

    /**
     * 将map的PolylineOptions转换成给定模式的SDK PolylineOptions
     */
    static PolylineOptions convertPolylineOptionsForMode(int aMapMode, com.meituan.qcs.android.map.model.PolylineOptions mapPolylineOptions) {
        // The argument is dereferenced at once, so it must not be null; choosePolylineOptions
        // checks that before calling. The color type picks the family of style and aMapMode picks
        // how it is expressed: mode 0 builds colors or textures here, while mode 1 mostly sets
        // ARGB or texture color types and line types 0, 1 or 2 on the SDK options. Points, alpha,
        // width, z-index, visibility and clickability are applied after the switch for every
        // branch.
        PolylineOptions tPolylineOptions = new PolylineOptions();
        // Largest side of any texture generated below. It stays 0 when no texture is built, so the
        // final width then equals the requested one.
        float tmMaxWidth = 0;

        // Color types 0 to 4 are handled explicitly and every other value falls to default. Only
        // color type 0 treats every non-zero mode alike; in the other branches a mode other than 0
        // or 1 matches no case and leaves the style unset.
        switch (mapPolylineOptions.getColorType()) {
            case 0: {
                // Outside mode 0 the line keeps a plain ARGB color and arrow drawing is handed to
                // applyArrowTexture, so no bitmap is composed and tmMaxWidth stays 0.
                if (aMapMode != 0) {
                    tPolylineOptions.colorType(PolylineOptions.ColorType.LINE_COLOR_ARGB);
                    tPolylineOptions.setLineType(0);
                    tPolylineOptions.setColor(mapPolylineOptions.getColor());
                    applyArrowTexture(tPolylineOptions, mapPolylineOptions);
                    break;
                }
                //无指定纹理则不走此分支
                if (!mapPolylineOptions.isDefaultArrow() && TextUtils.isEmpty(mapPolylineOptions.getTextureName())) {
                    tPolylineOptions.colorType(PolylineOptions.ColorType.LINE_COLOR_ARGB);
                    tPolylineOptions.setLineType(0);
                    tPolylineOptions.setColor(mapPolylineOptions.getColor());
                    break;
                } else if (mapPolylineOptions.getPoints() == null || mapPolylineOptions.getPoints().size() == 0) {
                    break;
                }

                // GetColors
                int tmColor = mapPolylineOptions.getColor();
                // 自定义纹理
                String tmColorTextureName = "default_arrow_texture.png";
                if (!TextUtils.isEmpty(mapPolylineOptions.getTextureName())) {
                    tmColorTextureName = mapPolylineOptions.getTextureName();
                }
                // 根据色值创建自定义纹理
                Pair<Bitmap, Float> tmColorTexture = createArrowTexture((int) mapPolylineOptions.getWidth(), mapPolylineOptions.getTextureSpacing(), tmColorTextureName, tmColor);
                tmMaxWidth = tmColorTexture.second;
                List<BitmapDescriptor> colorTextureList = new ArrayList<>();
                colorTextureList.add(BitmapDescriptorFactory.fromBitmap(tmColorTexture.first));

                // One entry per point, all 0, pointing every point at the single texture in
                // colorTextureList; for example, 5 points give [0, 0, 0, 0, 0].
                List<Integer> textureIndexList = new ArrayList<>();
                for (LatLng latLng : mapPolylineOptions.getPoints()) {
                    textureIndexList.add(0);
                }
                tPolylineOptions.setCustomTextureList(colorTextureList);
                tPolylineOptions.setCustomTextureIndex(textureIndexList);
                break;
            }
            // Color type 1 is per-point color. Mode 0 either sets the colors directly or, when
            // arrows are wanted, composes one arrow texture per distinct color. Mode 1 sets ARGB
            // colors and leaves the arrows to applyArrowTexture.
            case 1: {
                switch (aMapMode) {
                    case 0: {
                        //无指定纹理则不走此分支
                        if (!mapPolylineOptions.isDefaultArrow() && TextUtils.isEmpty(mapPolylineOptions.getTextureName())) {
                            // 设置颜色
                            List<Integer> tmColor = expandColorValues(mapPolylineOptions);
                            // expandColorValues returns an empty list when indexes, colors or
                            // points are missing, and in that case no colors are set at all.
                            if (tmColor.size() > 0) {
                                tPolylineOptions.setColors(tmColor);
                            }
                            break;
                        } else {
                            // GetColors
                            List<Integer> tmColors = expandColorValues(mapPolylineOptions);
                            // Textures are built only if there are colors to draw; otherwise the
                            // line gets neither colors nor textures.
                            if (tmColors.size() > 0) {
                                // 自定义纹理
                                String tmColorTextureName = "default_arrow_texture.png";
                                if (!TextUtils.isEmpty(mapPolylineOptions.getTextureName())) {
                                    tmColorTextureName = mapPolylineOptions.getTextureName();
                                }
                                // 根据色值创建自定义纹理
                                SparseArrayCompat<Bitmap> colorTextureMap = new SparseArrayCompat<>();
                                SparseIntArray colorTextureIndexMap = new SparseIntArray();
                                List<BitmapDescriptor> colorTextureList = new ArrayList<>();
                                float tmFixWidth;
                                Bitmap tmColorTexture;
                                int tmColor;
                                List<Integer> textureIndexList = new ArrayList<>();
                                for (int dColorIndex = 0; dColorIndex < tmColors.size(); dColorIndex++) {
                                    tmColor = tmColors.get(dColorIndex);
                                    tmColorTexture = colorTextureMap.get(tmColor);
                                    // Only a color seen for the first time builds a texture; later
                                    // points with the same color reuse its index.
                                    if (tmColorTexture == null) {
                                        Pair<Bitmap, Float> tmColorTexturePair = createArrowTexture((int) mapPolylineOptions.getWidth(), mapPolylineOptions.getTextureSpacing(), tmColorTextureName, tmColor);
                                        tmColorTexture = tmColorTexturePair.first;
                                        tmFixWidth = tmColorTexturePair.second;
                                        colorTextureMap.put(tmColor, tmColorTexture);
                                        colorTextureIndexMap.put(tmColor, colorTextureList.size());
                                        // All textures share the same line width, spacing and
                                        // asset, so each comes out the same size and the last one
                                        // built stands for all of them.
                                        tmMaxWidth = tmFixWidth;
                                        colorTextureList.add(BitmapDescriptorFactory.fromBitmap(tmColorTexture));
                                    }
                                    // SparseIntArray.get returns 0 for a missing key, but the key
                                    // was stored above the first time the color was seen, so the
                                    // lookup always hits.
                                    textureIndexList.add(colorTextureIndexMap.get(tmColor));
                                }
                                tPolylineOptions.setCustomTextureList(colorTextureList);
                                tPolylineOptions.setCustomTextureIndex(textureIndexList);
                            }
                            break;
                        }
                    }
                    // Mode 1 relies on the SDK for per-point colors, with line type 0 and arrow
                    // settings from applyArrowTexture.
                    case 1: {
                        tPolylineOptions.colorType(PolylineOptions.ColorType.LINE_COLOR_ARGB);
                        tPolylineOptions.setLineType(0);
                        // 设置颜色
                        List<Integer> tmColor = expandColorValues(mapPolylineOptions);
                        if (tmColor.size() > 0) {
                            tPolylineOptions.setColors(tmColor);
                        }
                        applyArrowTexture(tPolylineOptions, mapPolylineOptions);
                        break;
                    }
                }
                break;
            }
            // Color type 2 is a dotted line. Mode 0 uses the DOTTED line type with the single
            // color, and mode 1 uses line type 2 with the expanded per-point colors.
            case 2: {
                switch (aMapMode) {
                    case 0: {
                        tPolylineOptions.setLineType(PolylineOptions.LineType.DOTTED);
                        tPolylineOptions.setColor(mapPolylineOptions.getColor());
                        break;
                    }
                    case 1: {
                        tPolylineOptions.colorType(PolylineOptions.ColorType.LINE_COLOR_ARGB);
                        tPolylineOptions.setLineType(2);
                        // 设置颜色
                        List<Integer> tmColor = expandColorValues(mapPolylineOptions);
                        if (tmColor.size() > 0) {
                            tPolylineOptions.setColors(tmColor);
                        }
                        break;
                    }
                }
                break;
            }
            // Color type 3 is a dotted line drawn with the texture asset named by getTextureName.
            case 3: {
                switch (aMapMode) {
                    case 0: {
                        tPolylineOptions.setLineType(PolylineOptions.LineType.DOTTED);
                        tPolylineOptions.setTexture(BitmapDescriptorFactory.fromAsset(mapPolylineOptions.getTextureName()));
                        break;
                    }
                    case 1: {
                        tPolylineOptions.colorType(PolylineOptions.ColorType.LINE_COLOR_TEXTURE);
                        tPolylineOptions.setLineType(2);
                        tPolylineOptions.setTexture(BitmapDescriptorFactory.fromAsset(mapPolylineOptions.getTextureName()));
                        break;
                    }
                }
                break;
            }
            // Color type 4 draws the named asset texture as a solid line; mode 1 also selects line
            // type 1 with the texture color type.
            case 4: {
                switch (aMapMode) {
                    case 0: {
                        tPolylineOptions.setTexture(BitmapDescriptorFactory.fromAsset(mapPolylineOptions.getTextureName()));
                        break;
                    }
                    case 1: {
                        tPolylineOptions.colorType(PolylineOptions.ColorType.LINE_COLOR_TEXTURE);
                        tPolylineOptions.setLineType(1);
                        tPolylineOptions.setTexture(BitmapDescriptorFactory.fromAsset(mapPolylineOptions.getTextureName()));
                        break;
                    }
                }
                break;
            }
            // Any other color type is styled from the inner type. Mode 0 goes through
            // applyColorsAndTextures, whose returned texture width feeds the final width, and mode
            // 1 goes through applyColorStyle.
            default: {
                switch (aMapMode) {
                    case 0: {
                        tmMaxWidth = MeituanConvertUtils.applyColorsAndTextures(mapPolylineOptions, tPolylineOptions);
                        break;
                    }
                    case 1: {
                        MeituanConvertUtils.applyColorStyle(mapPolylineOptions, tPolylineOptions);
                        break;
                    }
                }
                break;
            }
        }
        // points
        List<LatLng> tmArrPoint = mapPolylineOptions.getPoints();
        // Points are added only when there is at least one.
        if (tmArrPoint != null && tmArrPoint.size() > 0) {
            tPolylineOptions.addPoints(toSdkLatLngList(tmArrPoint));
        }
        // alpha
        tPolylineOptions.alpha(mapPolylineOptions.getAlpha());
        // width
        tPolylineOptions.setWidth(Math.max(tmMaxWidth, mapPolylineOptions.getWidth()));
        // zIndex
        tPolylineOptions.setZIndex((int) mapPolylineOptions.getZIndex());
        // visible
        tPolylineOptions.setVisible(mapPolylineOptions.isVisible());
        // clickable
        tPolylineOptions.setClickable(mapPolylineOptions.isClickableAlt());
        // The width set above is max(tmMaxWidth, requested width): a requested 10 with a generated
        // 64-pixel texture becomes 64, while a requested 80 stays 80. Clickability comes from
        // isClickableAlt here, not from isClickable as in convertPolylineOptions.
        return tPolylineOptions;
    }


    // 对数组排序
    private static void sortByKeys(int[] keys, int[] vals) {
        // Insertion sort of keys into ascending order that applies every move to vals as well, so
        // each value stays paired with its key. Both arrays are changed in place, and only the
        // first min(keys.length, vals.length) entries take part. For example, keys [5, 0, 3] with
        // vals [a, b, c] become [0, 3, 5] with [b, c, a].
        int temp;
        int keysLen = keys.length; // 键
        int valsLen = vals.length; // 值
        // 只遍历k对应的值
        int len = keysLen >= valsLen ? valsLen : keysLen;

        // 插入排序
        for (int m = 1; m < len; m++) {
            temp = keys[m];
            int n = m - 1;

            // The comparison is strict, so a key equal to its left neighbour stays put and equal
            // keys keep their relative order.
            if (temp < keys[n]) {
                // Walks left past every larger key. Stopping at -1 means the new key is the
                // smallest and goes to slot 0; otherwise it goes right after the first key not
                // greater than it.
                while (temp < keys[n]) {
                    n--;
                    // 防止数组越界
                    if (n == -1) {
                        break;
                    }
                }
                // 插入keys数组
                insertElementAt(keys, n + 1, m);
                // 改变vals数组中地址
                insertElementAt(vals, n + 1, m);
            }
        }
    }

    // 将值插入数组
    private static void insertElementAt(int[] ary, int index, int value) {
        // 保存要移动位置的值
        int tmpValue = ary[value];
        // 后面位置的值缩小一位
        for (int n = value; n > index; n--) {
            // Moves the element at position value (a source position, not a value) down to index,
            // shifting index..value-1 one place right; index must not exceed value. For example,
            // [5, 0, 3] with index 0 and value 1 becomes [0, 5, 3].
            ary[n] = ary[n - 1];
        }
        ary[index] = tmpValue;
    }

    /**
     * Expands sparse color stops into one color per point: each stop index is the first point that
     * takes its color, and that color holds until the next stop. It returns an empty list when
     * indexes or colors are null or empty or the point list is empty, and it sorts the arrays it
     * gets from the options before use.
     */
    @NonNull
    private static List<Integer> expandColorValues(com.meituan.qcs.android.map.model.PolylineOptions options) {
        List<Integer> tColorList = new ArrayList<>();
        int[] indexs = options.getIndexes(); //获取索引
        int[] colors = options.getColors();  //获取颜色
        List<LatLng> tmArrPoint = options.getPoints();//获取所有点的集合
        if ((indexs == null || indexs.length <= 0) || (colors == null || colors.length <= 0) || tmArrPoint.size() <= 0) {
            return tColorList;
        }
        // sort by keys默认排序
        sortByKeys(indexs, colors);

        // init
        int defaultValue = colors[0]; // 初始颜色色值
        // Points before the first stop take the first color after sorting. Stops [2, 4] with
        // colors [R, B] over 5 points give [R, R, R, R, B], and stops [0, 3] with [R, B] give [R,
        // R, R, B, B].
        int index = 0; //初始索引值
        int[] tmpColors = new int[tmArrPoint.size()]; //存放每个点的颜色
        //将同一索引内的颜色值全部赋值
        for (int dPointIndex = 0; dPointIndex < tmpColors.length; dPointIndex++) {
            // key是一个从小到大的有序数组，以每个key为点分界，获取对应点的真实值
            if (index < indexs.length && indexs[index] == dPointIndex) {
                defaultValue = colors[index];
                index++;
            }
            tmpColors[dPointIndex] = defaultValue;
        }

        // 赋值,全是颜色数组
        for (Integer it : tmpColors) {
            tColorList.add(it);
        }
        return tColorList;
    }

    /**
     * Composes a square texture whose side is a power of two: a vertical strip of lineColor,
     * lineWidth wide and centred, with the asset arrow scaled to 60% of the line width and centred
     * on top. For lineWidth 20, a 32x32 arrow and spacing 40, the arrow becomes 12x12 at scale
     * 0.375 and the side becomes 64. The strip then runs from x 22 to 42, the arrow is offset by
     * 26 on both axes, and the pair returned is (bitmap, 64).
     */
    private static Pair<Bitmap, Float> createArrowTexture(int lineWidth, int arrowSpacing, String textureName, int lineColor) {
        // 打开图片资源
        Bitmap arrowBitmap = BitmapDescriptorFactory.fromAsset(textureName).getBitmap();
        int arrowWidth = arrowBitmap.getWidth();
        int arrowHeight = arrowBitmap.getHeight();
        int arrowFixWidth = (int) (0.6 * lineWidth);
        float tmScale = arrowFixWidth / (float) arrowWidth;
        int arrowFixHeight = (int) (arrowHeight * tmScale);
        int tmFixTextureSize = Math.max(arrowFixWidth, arrowFixHeight);
        // Rounds up to the next power of two of max(arrow size, spacing), since size + max(spacing
        // - size, 0) equals that maximum: spacing 5 with a 12-pixel arrow gives 16. If both are 0
        // (line width below 2 and no spacing), the log is taken of 0, the side works out to 0, and
        // Bitmap.createBitmap throws.
        tmFixTextureSize = (int) Math.pow(2, Math.ceil(Math.log(tmFixTextureSize + Math.max(arrowSpacing - tmFixTextureSize, 0)) / Math.log(2)));
        Bitmap customTexture = Bitmap.createBitmap(tmFixTextureSize, tmFixTextureSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(customTexture);
        canvas.drawColor(Color.TRANSPARENT);
        RectF rectF = new RectF();
        // When the line is wider than the texture, the left edge is clamped to 0 and the right
        // part of the strip falls outside the bitmap and is clipped.
        rectF.left = Math.max((tmFixTextureSize - lineWidth) / 2.0f, 0);
        rectF.top = 0;
        rectF.right = rectF.left + lineWidth;
        rectF.bottom = tmFixTextureSize;
        Paint paint = new Paint();
        paint.setColor(lineColor);
        canvas.drawRect(rectF, paint);
        // Resetting drops the line color, so the arrow is drawn with the default fully opaque
        // paint instead of taking on the line color's alpha.
        paint.reset();
        //存放变换矩阵
        Matrix matrix = new Matrix();
        // Scaling comes first and translation second, so the offsets are in texture pixels and
        // centre the already scaled arrow.
        matrix.postScale(tmScale, tmScale);
        matrix.postTranslate((tmFixTextureSize - arrowFixWidth) / 2.0f, (tmFixTextureSize - arrowFixHeight) / 2.0f);
        canvas.drawBitmap(arrowBitmap, matrix, paint);
        // The second value is never below the line width, so the caller's max with the requested
        // width cannot shrink the line.
        return new Pair<>(customTexture, (float) Math.max(tmFixTextureSize, lineWidth));
    }

    /**
     * Turns on texture drawing only when the default arrow flag is set or a texture name is given,
     * and passes the texture spacing as arrow spacing. A named asset is also set as the texture,
     * while the flag alone sets no texture here. With neither, the SDK options are left untouched.
     */
    private static void applyArrowTexture(PolylineOptions tPolylineOptions, com.meituan.qcs.android.map.model.PolylineOptions mapPolylineOptions) {
        if (mapPolylineOptions.isDefaultArrow() || !TextUtils.isEmpty(mapPolylineOptions.getTextureName())) {
            tPolylineOptions.setUseTexture(true);
            tPolylineOptions.arrowSpacing(mapPolylineOptions.getTextureSpacing());
            if (!TextUtils.isEmpty(mapPolylineOptions.getTextureName())) {
                tPolylineOptions.setTexture(BitmapDescriptorFactory.fromAsset(mapPolylineOptions.getTextureName()));
            }
        }
    }

    /**
     * Styles the line for mode 1 from the inner type: 1 is a colored line, 2 a dotted line (line
     * type 2) and 3 a textured line (line type 1). Any other inner type leaves the options as they
     * are, and null arguments return without changes.
     */
    private static void applyColorStyle(com.meituan.qcs.android.map.model.PolylineOptions mapPolylineOptions, PolylineOptions tPolylineOptions) {
        if (mapPolylineOptions == null || tPolylineOptions == null) {
            return;
        }
        int[] colors = mapPolylineOptions.getColors();
        int[] indexs = mapPolylineOptions.getIndexes();
        int[] bColor = mapPolylineOptions.getBorderColors();
        float bWidth = mapPolylineOptions.getBorderWidth();
        Bitmap arrowTexture = mapPolylineOptions.getArrowTexture();
        int trianglesInterval = mapPolylineOptions.getArrowSpacing();
        int solidColor = mapPolylineOptions.getColor();
        Bitmap texture = mapPolylineOptions.getTexture();
        switch (mapPolylineOptions.getInnerType()) {
            case 1: {
                // With colors present, per-point colors come from expandColorValues, which sorts
                // the options' arrays, plus an optional border and arrow. Without colors the
                // single solid color is used.
                if (colors != null) {
                    tPolylineOptions.colorType(PolylineOptions.ColorType.LINE_COLOR_ARGB);
                    tPolylineOptions.setLineType(0);
                    // The list is set even when expandColorValues returns it empty, for example
                    // when the index array is null or empty.
                    tPolylineOptions.setColors(expandColorValues(mapPolylineOptions));
                    // A border is applied only with a positive width and at least one border
                    // color; the colors are passed as given, in order.
                    if (bWidth > 0 && bColor != null && bColor.length > 0) {
                        List<Integer> bColorList = new ArrayList<>();
                        for (int color : bColor) {
                            bColorList.add(color);
                        }
                        tPolylineOptions.borderColors(bColorList);
                        tPolylineOptions.borderWidth(bWidth);
                    }
                    // An arrow bitmap turns on texture drawing with that bitmap and the arrow
                    // spacing.
                    if (arrowTexture != null) {
                        tPolylineOptions.setUseTexture(true);
                        tPolylineOptions.setTexture(BitmapDescriptorFactory.fromBitmap(arrowTexture));
                        tPolylineOptions.arrowSpacing(trianglesInterval);
                    }
                } else {
                    tPolylineOptions.colorType(PolylineOptions.ColorType.LINE_COLOR_ARGB);
                    tPolylineOptions.setLineType(0);
                    tPolylineOptions.setColor(solidColor);
                }
                break;
            }
            case 2: {
                // Without a texture the dotted line uses the solid color; with one it switches to
                // the texture color type, both on line type 2.
                if (texture == null) {
                    tPolylineOptions.colorType(PolylineOptions.ColorType.LINE_COLOR_ARGB);
                    tPolylineOptions.setLineType(2);
                    tPolylineOptions.setColor(solidColor);
                } else {
                    tPolylineOptions.colorType(PolylineOptions.ColorType.LINE_COLOR_TEXTURE);
                    tPolylineOptions.setLineType(2);
                    tPolylineOptions.setTexture(BitmapDescriptorFactory.fromBitmap(texture));
                }
                break;
            }
            // Inner type 3 always takes the texture color type and line type 1, wrapping the
            // texture bitmap from the options.
            case 3: {
                tPolylineOptions.colorType(PolylineOptions.ColorType.LINE_COLOR_TEXTURE);
                tPolylineOptions.setLineType(1);
                tPolylineOptions.setTexture(BitmapDescriptorFactory.fromBitmap(texture));
                break;
            }
        }
    }

    /**
     * Styles the line for mode 0 from the inner type and returns the side of any textures it
     * builds, 0 otherwise, so the caller can widen the line. Fewer than two points means there is
     * no segment to draw, so nothing is set and 0 is returned.
     */
    private static float applyColorsAndTextures(@NonNull com.meituan.qcs.android.map.model.PolylineOptions mapPolylineOptions, PolylineOptions tPolylineOptions) {
        if (mapPolylineOptions == null || tPolylineOptions == null) {
            return 0;
        }
        float maxWidth = 0;
        List<LatLng> tmArrPoint = mapPolylineOptions.getPoints();
        int[] colors = mapPolylineOptions.getColors();
        int[] indexs = mapPolylineOptions.getIndexes();
        int[] bColor = mapPolylineOptions.getBorderColors();
        float bWidth = mapPolylineOptions.getBorderWidth();
        Bitmap arrowTexture = mapPolylineOptions.getArrowTexture();
        int arrowSpacing = mapPolylineOptions.getArrowSpacing();
        int solidColor = mapPolylineOptions.getColor();
        Bitmap texture = mapPolylineOptions.getTexture();
        // 点数组少于两个点,不需要做显示
        if (tmArrPoint == null || tmArrPoint.size() <= 1) {
            Logger.debug(logTag + " map2amapPolylineOptions --> arrPoint is null or size is 1");
            return maxWidth;
        }
        switch (mapPolylineOptions.getInnerType()) {
            case 1: {
                if (colors != null) {
                    // A border needs a positive width and at least one border color, while an
                    // arrow needs only an arrow bitmap. Either one sends control to the texture
                    // branch below.
                    boolean tIsNeedBorder = bWidth > 0 && bColor != null && bColor.length > 0;
                    boolean tIsNeedArrow = arrowTexture != null;
                    Logger.debug(logTag + " map2amapPolylineOptions --> tIsNeedBorder: " + tIsNeedBorder + ", tIsNeedArrow: " + tIsNeedArrow);
                    // Exactly one color with no border and no arrow gives a plain colored line.
                    // The options' alpha is not folded in here, unlike the multi-color branch.
                    if (colors.length == 1 && !tIsNeedBorder && !tIsNeedArrow) {
                        Logger.debug(logTag + " map2amapPolylineOptions --> single color");
                        // 单个颜色值
                        int singleColor = colors[0];
                        // 真实值
                        tPolylineOptions.setColor(singleColor);
                    } else if (colors.length > 0 && indexs != null && colors.length >= indexs.length && !tIsNeedBorder && !tIsNeedArrow) {
                        Logger.debug(logTag + " map2amapPolylineOptions --> multi color");
                        List<Integer> tmColors = new ArrayList<>();
                        for (int dColorIndex = 0; dColorIndex < tmArrPoint.size() - 1; dColorIndex++) {
                            // 配色颜色
                            int segmentIndex = findSegmentIndex(indexs, dColorIndex);
                            // -1 means the segment lies before the first stop, so it is given the
                            // first color.
                            if (segmentIndex < 0) {
                                segmentIndex = 0;
                            }
                            // colors.length >= indexs.length keeps colors[segmentIndex] within
                            // range, since segmentIndex is at most indexs.length - 1.
                            int tmColorTextureIndex = colors[segmentIndex];
                            // 设置颜色（有可能是数组，所以先push进去存起来）
                            tmColors.add(dColorIndex, Utils.applyAlphaToColor(mapPolylineOptions.getAlpha(), tmColorTextureIndex));
                        }
                        tPolylineOptions.setColors(tmColors);
                    } else if (indexs != null && colors.length > 0 && colors.length >= indexs.length) {
                        Map<Integer, Integer> tmBorderColorTextureMap = new HashMap<>();
                        Map<Integer, Integer> tmBorderColorTextureIndexMap = new HashMap<>();
                        List<BitmapDescriptor> tmBorderColorTextureList = new ArrayList<>();
                        // 配色颜色
                        int dColorIndex;
                        int tmBorderColor = 0;
                        // Keys are color values, so a repeated color collapses into one entry and
                        // the border color of its last position wins. The border color at position
                        // i is bColor[i], or the last border color once the border array runs out;
                        // without a border it stays 0.
                        for (dColorIndex = 0; dColorIndex < colors.length; dColorIndex++) {
                            if (tIsNeedBorder) {
                                if (dColorIndex > bColor.length - 1) {
                                    tmBorderColor = bColor[bColor.length - 1];
                                } else {
                                    tmBorderColor = bColor[dColorIndex];
                                }
                            }
                            // 配色颜色
                            int tmColorTextureIndex = colors[dColorIndex];
                            tmBorderColorTextureMap.put(tmColorTextureIndex, tmBorderColor);
                        }
                        int tmIndex = 0;
                        Bitmap tmBorderColorTexture;
                        float tmMaxWidth = 0;
                        // HashMap order is unspecified, so texture slots do not follow the color
                        // array's order; the color-to-slot map keeps the lookups below consistent.
                        for (Map.Entry<Integer, Integer> colorTexture : tmBorderColorTextureMap.entrySet()) {
                            tmBorderColor = colorTexture.getValue();
                            Pair<Bitmap, Float> bitmapPair = BitmapUtils.createBitmap((int) mapPolylineOptions.getWidth(), arrowSpacing, arrowTexture, colorTexture.getKey(), bWidth, tmBorderColor, mapPolylineOptions.getAlpha());
                            // A null result is skipped and takes no slot, so slot numbers stay
                            // contiguous.
                            if (bitmapPair != null) {
                                tmBorderColorTexture = bitmapPair.first;
                                // The size of the last texture built is the one that gets
                                // returned.
                                tmMaxWidth = bitmapPair.second;
                                tmBorderColorTextureList.add(tmIndex, BitmapDescriptorFactory.fromBitmap(tmBorderColorTexture));
                                tmBorderColorTextureIndexMap.put(colorTexture.getKey(), tmIndex);
                                tmIndex++;
                            }
                        }
                        maxWidth = tmMaxWidth;
                        List<Integer> tmBorderColorTextureIndexList = new ArrayList<>();
                        // Maps each segment to its color as in the multi-color branch, then each
                        // color to its slot. For example, slots {R: 1, B: 0} with segment colors
                        // [R, R, B] give [1, 1, 0].
                        for (dColorIndex = 0; dColorIndex < tmArrPoint.size() - 1; dColorIndex++) {
                            // 配色颜色
                            int segmentIndex = findSegmentIndex(indexs, dColorIndex);
                            if (segmentIndex < 0) {
                                segmentIndex = 0;
                            }
                            int tmColorTextureIndex = colors[segmentIndex];
                            // 设置颜色（有可能是数组，所以先push进去存起来）
                            tmBorderColorTextureIndexList.add((int) tmBorderColorTextureIndexMap.get(tmColorTextureIndex));
                        }
                        tPolylineOptions.setCustomTextureList(tmBorderColorTextureList);
                        tPolylineOptions.setCustomTextureIndex(tmBorderColorTextureIndexList);

                    }
                } else {
                    tPolylineOptions.setColor(solidColor);
                }
                break;
            }
            // Inner type 2 is dotted: it uses the solid color without a texture and the texture
            // bitmap with one.
            case 2: {
                if (texture == null) {
                    tPolylineOptions.setLineType(PolylineOptions.LineType.DOTTED);
                    tPolylineOptions.setColor(solidColor);
                } else {
                    tPolylineOptions.setLineType(PolylineOptions.LineType.DOTTED);
                    tPolylineOptions.setTexture(BitmapDescriptorFactory.fromBitmap(texture));
                }
                break;
            }
            // Inner type 3 only sets the texture, leaving color and line type as they are.
            case 3: {
                tPolylineOptions.setTexture(BitmapDescriptorFactory.fromBitmap(texture));
                break;
            }
        }
        return maxWidth;
    }

    /**
     * Returns the position of the last stop not greater than curIndex: -1 when curIndex lies
     * before the first stop, and length - 1 at or past the last. With stops [0, 5, 9], curIndex 3
     * gives 0, 5 gives 1 and 12 gives 2, and an empty array gives -1. The scan is linear and
     * assumes the stops are ascending.
     */
    static int findSegmentIndex(int[] indexArr, int curIndex) {
        int indexs = indexArr.length;
        for (int dTimeIndex = 0; dTimeIndex < indexs; dTimeIndex++) {
            // 如果当前key小于关键key，则一定为该区间之前的一节
            if (curIndex < indexArr[dTimeIndex]) {
                return dTimeIndex - 1;
            }
        }
        // 最后一节的话则其index为indexs-1
        return indexs - 1;
    }


    /**
     * 转化为SDK的RestrictBoundsFitMode
     */
    static RestrictBoundsFitMode convertRestrictBoundsFitMode(com.meituan.qcs.android.map.model.RestrictBoundsFitMode restrictBoundsFitMode) {
        // Null gives null. FIT_HEIGHT maps to FIT_HEIGHT, and every other value, FIT_WIDTH
        // included, maps to FIT_WIDTH.
        if (restrictBoundsFitMode == null) {
            return null;
        }
        RestrictBoundsFitMode tRestrictBoundsFitMode = RestrictBoundsFitMode.FIT_WIDTH;
        switch (restrictBoundsFitMode) {
            case FIT_WIDTH:
                tRestrictBoundsFitMode = RestrictBoundsFitMode.FIT_WIDTH;
                break;
            case FIT_HEIGHT:
                tRestrictBoundsFitMode = RestrictBoundsFitMode.FIT_HEIGHT;
                break;
        }
        return tRestrictBoundsFitMode;
    }

    /**
     * Target, zoom and tilt are copied across unchanged, while the bearing passes through
     * Utils.invertAngle; fromSdkCameraPosition does the same in the other direction.
     */
    static CameraPosition convertCameraPosition(com.meituan.qcs.android.map.model.CameraPosition cameraPosition) {
        if (cameraPosition == null) {
            return null;
        }
        return new CameraPosition(
                toSdkLatLng(cameraPosition.target),
                cameraPosition.zoom,
                cameraPosition.tilt,
                Utils.invertAngle(cameraPosition.bearing));
    }

    static com.meituan.qcs.android.map.model.CameraPosition fromSdkCameraPosition(CameraPosition cameraPosition) {
        if (cameraPosition == null) {
            return null;
        }
        return new com.meituan.qcs.android.map.model.CameraPosition(
                fromSdkLatLng(cameraPosition.target),
                cameraPosition.zoom,
                cameraPosition.tilt,
                Utils.invertAngle(cameraPosition.bearing));
    }

    static BaseCameraUpdate wrapCameraUpdate(CameraUpdate cameraUpdate) {
        return cameraUpdate == null ? null : new MeituanCameraUpdateImpl(cameraUpdate);
    }

    /**
     * Null gives null, as does an update of no type (nothing set on it); the other types each map
     * to one CameraUpdateFactory call.
     */
    public static CameraUpdate toCameraUpdate(BaseCameraUpdate baseCameraUpdate) {
        if (baseCameraUpdate == null) {
            return null;
        }
        switch (baseCameraUpdate.type) {
            case BaseCameraUpdate.TYPE_ZOOM_IN:
                return CameraUpdateFactory.zoomIn();
            case BaseCameraUpdate.TYPE_ZOOM_OUT:
                return CameraUpdateFactory.zoomOut();
            case BaseCameraUpdate.TYPE_ZOOM_TO:
                return CameraUpdateFactory.zoomTo(baseCameraUpdate.zoom);
            case BaseCameraUpdate.TYPE_ZOOM_BY:
                return CameraUpdateFactory.zoomBy(baseCameraUpdate.amount);
            case BaseCameraUpdate.TYPE_ZOOM_AT:
                return CameraUpdateFactory.zoomBy(baseCameraUpdate.amount, baseCameraUpdate.focus);
            case BaseCameraUpdate.TYPE_SCROLL_BY:
                return CameraUpdateFactory.scrollBy(baseCameraUpdate.dx, baseCameraUpdate.dy);
            case BaseCameraUpdate.TYPE_CAMERA_POSITION:
                return CameraUpdateFactory.newCameraPosition(MeituanConvertUtils.convertCameraPosition(baseCameraUpdate.position));
            case BaseCameraUpdate.TYPE_LAT_LNG:
                return CameraUpdateFactory.newLatLng(MeituanConvertUtils.toSdkLatLng(baseCameraUpdate.latLng));
            case BaseCameraUpdate.TYPE_LAT_LNG_ZOOM:
                return CameraUpdateFactory.newLatLngZoom(MeituanConvertUtils.toSdkLatLng(baseCameraUpdate.latLng), baseCameraUpdate.zoom);
            case BaseCameraUpdate.TYPE_LAT_LNG_BOUNDS:
                // Bounds missing a corner convert to null and are passed to the factory as null.
                return CameraUpdateFactory.newLatLngBounds(convertLatLngBounds(baseCameraUpdate.bounds), baseCameraUpdate.padding);
            case BaseCameraUpdate.TYPE_LAT_LNG_BOUNDS_SIZE:
                // The size variant passes a fixed padding of 0.
                return CameraUpdateFactory.newLatLngBounds(convertLatLngBounds(baseCameraUpdate.bounds), baseCameraUpdate.width, baseCameraUpdate.height, 0);
            case BaseCameraUpdate.TYPE_LAT_LNG_BOUNDS_RECT:
                // Padding is passed in the order left, right, top, bottom.
                return CameraUpdateFactory.newLatLngBoundsRect(convertLatLngBounds(baseCameraUpdate.rectBounds), baseCameraUpdate.paddingLeft, baseCameraUpdate.paddingRight, baseCameraUpdate.paddingTop, baseCameraUpdate.paddingBottom);
            case BaseCameraUpdate.TYPE_LAT_LNG_BOUNDS_SYMMETRIC:
                // Symmetric padding reuses horizontalPadding for left and right and
                // verticalPadding for top and bottom.
                return CameraUpdateFactory.newLatLngBoundsRect(convertLatLngBounds(baseCameraUpdate.symmetricBounds), baseCameraUpdate.horizontalPadding, baseCameraUpdate.horizontalPadding, baseCameraUpdate.verticalPadding, baseCameraUpdate.verticalPadding);
            default:
                return null;
        }
    }

    /**
     * Null, or bounds with either corner missing, give null; otherwise both corners are copied
     * into new SDK bounds. fromSdkLatLngBounds applies the same rule in the other direction.
     */
    static LatLngBounds convertLatLngBounds(com.meituan.qcs.android.map.model.LatLngBounds bounds) {
        if (bounds == null || bounds.southwest == null || bounds.northeast == null) {
            return null;
        }
        com.sankuai.meituan.mapsdk.maps.model.LatLng southwest = toSdkLatLng(bounds.southwest);
        com.sankuai.meituan.mapsdk.maps.model.LatLng northeast = toSdkLatLng(bounds.northeast);

        return new LatLngBounds(southwest, northeast);
    }

    static com.meituan.qcs.android.map.model.LatLngBounds fromSdkLatLngBounds(LatLngBounds bounds) {
        if (bounds == null || bounds.southwest == null || bounds.northeast == null) {
            return null;
        }
        LatLng southwest = fromSdkLatLng(bounds.southwest);
        LatLng northeast = fromSdkLatLng(bounds.northeast);

        return new com.meituan.qcs.android.map.model.LatLngBounds(southwest, northeast);
    }

    /**
     * 将 map 的 MyLocationStyle 转换为 SDK 的 MyLocationStyle
     *
     * @param myLocationStyle map MyLocationStyle
     */
    static MyLocationStyle convertMyLocationStyle(com.meituan.qcs.android.map.model.MyLocationStyle myLocationStyle) {
        // Null gives null, as does any exception thrown while building the style, after its stack
        // trace is printed.
        if (myLocationStyle == null) {
            return null;
        }
        try {
            MyLocationStyle tMyLocationStyle = new MyLocationStyle();
            if (myLocationStyle.getIcon() != null) {
                tMyLocationStyle.setIcon(BitmapDescriptorFactory.fromBitmap(myLocationStyle.getIcon().getBitmap(null)));
            }
            // Several targets are fed from differently named getters: the z-index comes from
            // getRotation, whether the circle shows from isMyLocationEnabled, and the animation
            // duration from getFastestInterval. The stroke width is truncated to int.
            tMyLocationStyle.setAnchor(myLocationStyle.getAnchorU(), myLocationStyle.getAnchorV())// 用于设置当前位置图标锚点
                    .setRadiusFillColor(myLocationStyle.getFillColor())// 用于设置定位精度圆的填充颜色
                    .setStrokeColor(myLocationStyle.getStrokeColor())// 用于设定位精度圆圆圈的颜色
                    .setStrokeWidth((int) myLocationStyle.getStrokeWidth())// 用于设置定位精度圆圆圈的宽度
                    .setLocationType(myLocationStyle.getLocationType())// 用于设置定位模式
                    .zIndex(myLocationStyle.getRotation()) // 用于设置zIndex
                    .circleShow(myLocationStyle.isMyLocationEnabled()) // 用于设置定位圈是否展示
                    .circleAnimDuration(myLocationStyle.getFastestInterval());// 用于设置定位精度圆动画展示时间
            return tMyLocationStyle;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Weighted points are added first, each keeping its weight, then the plain points; a null list
     * of either kind is skipped. Any exception yields null after its stack trace is printed.
     */
    static HeatOverlayOptions convertHeatOverlayOptions(com.meituan.qcs.android.map.model.HeatOverlayOptions options) {
        if (options == null) {
            return null;
        }

        try {
            HeatOverlayOptions tHeatOverlayOptions = new HeatOverlayOptions();

            tHeatOverlayOptions.setRadius(options.getRadius());
            tHeatOverlayOptions.setGradientColors(options.getGradientColors());
            tHeatOverlayOptions.setAlpha(options.getOpacity());
            tHeatOverlayOptions.setGradientFractions(options.getGradientStops());

            List<com.sankuai.meituan.mapsdk.maps.model.WeightedLatLng> datas = new ArrayList<>();
            if (options.getWeightedPoints() != null) {
                for (com.meituan.qcs.android.map.model.WeightedLatLng weightedLatLng :
                        options.getWeightedPoints()) {
                    datas.add(new WeightedLatLng(toSdkLatLng(weightedLatLng.latLng), weightedLatLng.weight));
                }
            }
            if (options.getPoints() != null) {
                for (LatLng latLng : options.getPoints()) {
                    // Plain points all get a fixed weight of 100.0, so every such point weighs the
                    // same.
                    datas.add(new WeightedLatLng(toSdkLatLng(latLng), 100.0));
                }
            }

            tHeatOverlayOptions.setData(datas);

            return tHeatOverlayOptions;
        } catch (Exception e) {

            e.printStackTrace();
            return null;
        }
    }

    /**
     * Null gives null, and an empty or null point list adds no points. Stroke, fill, z-index and
     * visibility are copied as they are.
     */
    static PolygonOptions convertPolygonOptions(@NonNull com.meituan.qcs.android.map.model.PolygonOptions options) {
        if (options == null) {
            return null;
        }

        PolygonOptions tPolygonOptions = new PolygonOptions();

        List<LatLng> tmArrPoint = options.getPoints();
        if (tmArrPoint != null && tmArrPoint.size() > 0) {
            tPolygonOptions.addPoints(toSdkLatLngList(tmArrPoint));
        }

        tPolygonOptions.setStrokeWidth(options.getStrokeWidth());
        tPolygonOptions.setStrokeColor(options.getStrokeColor());
        tPolygonOptions.setFillColor(options.getFillColor());
        tPolygonOptions.setZIndex(options.getZIndex());
        tPolygonOptions.setVisible(options.isVisible());

        return tPolygonOptions;
    }

    /**
     * A null center is left unset, while radius, stroke, fill, z-index and visibility are always
     * copied.
     */
    static CircleOptions convertCircleOptions(@NonNull com.meituan.qcs.android.map.model.CircleOptions options) {
        if (options == null) {
            return null;
        }

        CircleOptions tCircleOptions = new CircleOptions();
        LatLng tCenter = options.getCenter();
        if (tCenter != null) {
            tCircleOptions.setCenter(toSdkLatLng(tCenter));
        }
        tCircleOptions.setRadius(options.getRadius());
        tCircleOptions.setStrokeWidth(options.getStrokeWidth());
        tCircleOptions.setStrokeColor(options.getStrokeColor());
        tCircleOptions.setFillColor(options.getFillColor());
        tCircleOptions.setZIndex(options.getZIndex());
        tCircleOptions.setVisible(options.isVisible());

        return tCircleOptions;
    }

    /**
     * The model Poi keeps the SDK MapPoi itself as its third argument, alongside the converted
     * name and position.
     */
    static Poi convertPoi(MapPoi mapPoi) {
        if (mapPoi == null) {
            return null;
        }
        return new Poi(mapPoi.getName(), fromSdkLatLng(mapPoi.getPosition()), mapPoi);
    }

    static BitmapDescriptor convertBitmapDescriptor(com.meituan.qcs.android.map.interfaces.BitmapDescriptor descriptor) {
        if (descriptor == null) {
            return null;
        }

        // The descriptor is rasterized through getBitmap(null) and wrapped as an SDK descriptor.
        return BitmapDescriptorFactory.fromBitmap(descriptor.getBitmap(null));
    }

    /**
     * Null gives null; otherwise the SDK descriptor's bitmap is wrapped by the app's own
     * BitmapDescriptorFactory.
     */
    static com.meituan.qcs.android.map.interfaces.BitmapDescriptor fromSdkBitmapDescriptor(BitmapDescriptor descriptor) {
        if (descriptor == null) {
            return null;
        }
        return com.meituan.qcs.android.map.factory.BitmapDescriptorFactory.fromBitmap(descriptor.getBitmap());
    }

    /**
     * Dispatches on the source pattern's class, and the first match wins: multi-color, dotted
     * texture, dotted color, and otherwise single color. A pattern of any other class is replaced
     * by a new default SingleColorPatten, so the result carries that object's default values.
     * Textures go through convertBitmapDescriptor.
     */
    static PolylineOptions.PatternItem convertPatternItem(@NonNull com.meituan.qcs.android.map.model.PolylineOptions.PatternItem mapItem) {
        if (mapItem == null) {
            return null;
        }

        if (mapItem instanceof com.meituan.qcs.android.map.model.PolylineOptions.MultiColorPatten) {
            com.meituan.qcs.android.map.model.PolylineOptions.MultiColorPatten src = (com.meituan.qcs.android.map.model.PolylineOptions.MultiColorPatten) mapItem;
            PolylineOptions.MultiColorPatten des = new PolylineOptions.MultiColorPatten();
            // Colors and stop indexes are handed over together in one call.
            des.colorValues(src.getColors(), src.getIndexes());
            des.setBorderColors(src.getBorderColors());
            des.setBorderWidth(src.getBorderWidth());
            des.setArrowTexture(convertBitmapDescriptor(src.getTexture()));
            des.setArrowSpacing(src.getTextureSpacing());
            return des;
        }

        if (mapItem instanceof com.meituan.qcs.android.map.model.PolylineOptions.DotLinePatten) {
            com.meituan.qcs.android.map.model.PolylineOptions.DotLinePatten src = (com.meituan.qcs.android.map.model.PolylineOptions.DotLinePatten) mapItem;
            PolylineOptions.DotLinePatten des = new PolylineOptions.DotLinePatten();
            des.setTexture(convertBitmapDescriptor(src.getTexture()));
            des.setSpacing(src.getSpacing());
            return des;
        }

        if (mapItem instanceof com.meituan.qcs.android.map.model.PolylineOptions.DotColorLinePatten) {
            com.meituan.qcs.android.map.model.PolylineOptions.DotColorLinePatten src = (com.meituan.qcs.android.map.model.PolylineOptions.DotColorLinePatten) mapItem;
            PolylineOptions.DotColorLinePatten des = new PolylineOptions.DotColorLinePatten();
            des.setColor(src.getColor());
            return des;
        }

        com.meituan.qcs.android.map.model.PolylineOptions.SingleColorPatten src = mapItem instanceof com.meituan.qcs.android.map.model.PolylineOptions.SingleColorPatten ? (com.meituan.qcs.android.map.model.PolylineOptions.SingleColorPatten) mapItem
                : new com.meituan.qcs.android.map.model.PolylineOptions.SingleColorPatten();
        PolylineOptions.SingleColorPatten des = new PolylineOptions.SingleColorPatten();
        des.setColor(src.getColor());
        // The secondary color becomes the SDK's border color, and fromSdkPatternItem maps it back.
        des.setBorderColor(src.getSecondaryColor());
        des.setBorderWidth(src.getBorderWidth());
        des.setArrowTexture(convertBitmapDescriptor(src.getTexture()));
        des.setArrowSpacing(src.getTextureSpacing());
        return des;
    }

    /**
     * Reverse of convertPatternItem, with the same order of class checks and the same fallback to
     * a default SingleColorPatten.
     */
    static com.meituan.qcs.android.map.model.PolylineOptions.PatternItem fromSdkPatternItem(@NonNull PolylineOptions.PatternItem mapItem) {
        if (mapItem == null) {
            return null;
        }

        if (mapItem instanceof PolylineOptions.MultiColorPatten) {
            PolylineOptions.MultiColorPatten src = (PolylineOptions.MultiColorPatten) mapItem;
            com.meituan.qcs.android.map.model.PolylineOptions.MultiColorPatten des = new com.meituan.qcs.android.map.model.PolylineOptions.MultiColorPatten();
            des.setColorsAndIndexes(src.getColors(), src.getIndexes());
            des.setBorderColors(src.getBorderColors());
            des.setBorderWidth(src.getBorderWidth());
            des.setTexture(fromSdkBitmapDescriptor(src.getArrowTexture()));
            des.setTextureSpacing(src.getArrowSpacing());
            return des;
        } else if (mapItem instanceof PolylineOptions.DotLinePatten) {
            PolylineOptions.DotLinePatten src = (PolylineOptions.DotLinePatten) mapItem;
            com.meituan.qcs.android.map.model.PolylineOptions.DotLinePatten des = new com.meituan.qcs.android.map.model.PolylineOptions.DotLinePatten();
            des.setTexture(fromSdkBitmapDescriptor(src.getTexture()));
            des.setSpacing(src.getSpacing());
            return des;
        } else if (mapItem instanceof PolylineOptions.DotColorLinePatten) {
            PolylineOptions.DotColorLinePatten src = (PolylineOptions.DotColorLinePatten) mapItem;
            com.meituan.qcs.android.map.model.PolylineOptions.DotColorLinePatten des = new com.meituan.qcs.android.map.model.PolylineOptions.DotColorLinePatten();
            des.setColor(src.getColor());
            return des;
        }

        PolylineOptions.SingleColorPatten src = mapItem instanceof PolylineOptions.SingleColorPatten ? (PolylineOptions.SingleColorPatten) mapItem
                : new PolylineOptions.SingleColorPatten();
        com.meituan.qcs.android.map.model.PolylineOptions.SingleColorPatten des = new com.meituan.qcs.android.map.model.PolylineOptions.SingleColorPatten();
        des.setColor(src.getColor());
        des.setSecondaryColor(src.getBorderColor());
        // The border width is cast to int on the way back, so any fraction is dropped.
        des.setBorderWidth((int) src.getBorderWidth());
        des.setTexture(fromSdkBitmapDescriptor(src.getArrowTexture()));
        des.setTextureSpacing(src.getArrowSpacing());
        return des;
    }

    /**
     * Collects the SDK map element behind each overlay by casting its original object to the SDK
     * type that matches the overlay's interface. Overlays whose original object is null, or whose
     * kind is none of the five listed, are skipped, and the output keeps input order. A null list
     * gives null.
     */
    static List<IMapElement> collectMapElements(List<Overlay> overlays) {
        if (overlays == null) {
            return null;
        }

        List<IMapElement> elements = new ArrayList<>();
        for (Overlay overlay : overlays) {
            Object content = overlay.getOriginalObj();
            if (content == null) {
                continue;
            }
            // The cast assumes the original object is the SDK counterpart of the overlay's kind;
            // any other object throws ClassCastException.
            if (overlay instanceof Marker) {
                elements.add(((com.sankuai.meituan.mapsdk.maps.model.Marker) content).getMapElement());
            } else if (overlay instanceof Polyline) {
                elements.add(((com.sankuai.meituan.mapsdk.maps.model.Polyline) content).getMapElement());
            } else if (overlay instanceof Polygon) {
                elements.add(((com.sankuai.meituan.mapsdk.maps.model.Polygon) content).getMapElement());
            } else if (overlay instanceof Circle) {
                elements.add(((com.sankuai.meituan.mapsdk.maps.model.Circle) content).getMapElement());
            } else if (overlay instanceof HeatOverlay) {
                elements.add(((com.sankuai.meituan.mapsdk.maps.model.HeatOverlay) content).getMapElement());
            }
        }

        return elements;
    }

    /**
     * Null gives null. Severe maps to serious-congested, border to road background, and alpha to
     * ratio; fromSdkTrafficStyle maps each one back.
     */
    static TrafficStyle convertTrafficStyle(com.meituan.qcs.android.map.model.TrafficStyle style) {
        if (style == null) {
            return null;
        }

        TrafficStyle tTrafficStyle = new TrafficStyle();
        tTrafficStyle.setSmoothColor(style.getSmoothColor());
        tTrafficStyle.setSlowColor(style.getSlowColor());
        tTrafficStyle.setCongestedColor(style.getCongestedColor());
        tTrafficStyle.setSeriousCongestedColor(style.getSevereColor());
        tTrafficStyle.setTrafficRoadBackgroundColor(style.getBorderColor());
        tTrafficStyle.setRatio(style.getAlpha());
        return tTrafficStyle;
    }

    static com.meituan.qcs.android.map.model.TrafficStyle fromSdkTrafficStyle(TrafficStyle style) {
        if (style == null) {
            return null;
        }

        com.meituan.qcs.android.map.model.TrafficStyle tTrafficStyle = new com.meituan.qcs.android.map.model.TrafficStyle();
        tTrafficStyle.setSmoothColor(style.getSmoothColor());
        tTrafficStyle.setSlowColor(style.getSlowColor());
        tTrafficStyle.setCongestedColor(style.getCongestedColor());
        tTrafficStyle.setSevereColor(style.getSeriousCongestedColor());
        tTrafficStyle.setBorderColor(style.getTrafficRoadBackgroundColor());
        tTrafficStyle.setAlpha(style.getRatio());
        return tTrafficStyle;
    }

    /**
     * Never returns null: a null type and any type other than PAN, DOUBLE_TAP or PINCH become
     * NONE.
     */
    @NonNull
    static CameraMapGestureType convertGestureType(com.sankuai.meituan.mapsdk.maps.CameraMapGestureType type) {
        if (type == null) {
            return CameraMapGestureType.NONE;
        }

        if (type == com.sankuai.meituan.mapsdk.maps.CameraMapGestureType.PAN) {
            return CameraMapGestureType.PAN;
        } else if (type == com.sankuai.meituan.mapsdk.maps.CameraMapGestureType.DOUBLE_TAP) {
            return CameraMapGestureType.DOUBLE_TAP;
        } else if (type == com.sankuai.meituan.mapsdk.maps.CameraMapGestureType.PINCH) {
            return CameraMapGestureType.PINCH;
        } else {
            return CameraMapGestureType.NONE;
        }
    }

    /**
     * Null gives null; otherwise only the style path and style name are carried over.
     */
    @Nullable
    static CustomMapStyleOptions convertMapStyleOptions(com.meituan.qcs.android.map.model.CustomMapStyleOptions mapStyleOptions) {
        if (mapStyleOptions == null) {
            return null;
        }
        return new CustomMapStyleOptions(mapStyleOptions.getStylePath(), mapStyleOptions.getStyleName());
    }

    // 2-4 原样返回，其他值返回 1
    static int normalizeLevel(int level) {
        switch (level) {
            case 2: return 2;
            case 3: return 3;
            case 4: return 4;
            default: return 1;
        }
    }
}
