/*
 * Translates SDK-neutral settings into Tencent map types through static, stateless helpers. A
 * traffic style is copied field by field into a new Tencent TrafficStyle. Heat overlay options
 * become TileOverlayOptions whose tile provider is a heat map built for the given TencentMap. An
 * integer map type is mapped to a Tencent map type code.
 */
package com.sankuai.meituan.mapsdk.tencentadapter;

import com.sankuai.meituan.mapsdk.mapcore.utils.LogUtil;
import com.sankuai.meituan.mapsdk.maps.model.GroundOverlay;
import com.sankuai.meituan.mapsdk.maps.model.GroundOverlayOptions;
import com.sankuai.meituan.mapsdk.maps.model.HeatOverlayOptions;
import com.tencent.map.sdk.utilities.heatmap.Gradient;
import com.tencent.map.sdk.utilities.heatmap.HeatMapTileProvider;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.TileOverlayOptions;
import com.tencent.tencentmap.mapsdk.maps.model.TrafficStyle;

import java.util.Collection;

public class ConvertUtilsFlavor {
    /**
     * Returns null for null input. Otherwise it copies four congestion levels, each with a fill
     * and a stroke color, plus the line width and the stroke width.
     */
    static TrafficStyle convertTrafficStyle(com.sankuai.meituan.mapsdk.maps.model.TrafficStyle trafficStyle) {
        if (trafficStyle == null)
            return null;
        TrafficStyle tencentTrafficStyle = new TrafficStyle();
        tencentTrafficStyle.setCongestedColor(trafficStyle.getCongestedColor());
        tencentTrafficStyle.setCongestedStrokeColor(trafficStyle.getCongestedStrokeColor());
        tencentTrafficStyle.setSeriousCongestedColor(trafficStyle.getSeriousCongestedColor());
        tencentTrafficStyle.setSeriousCongestedStrokeColor(trafficStyle.getSeriousCongestedStrokeColor());
        tencentTrafficStyle.setSlowColor(trafficStyle.getSlowColor());
        tencentTrafficStyle.setSlowStrokeColor(trafficStyle.getSlowStrokeColor());
        tencentTrafficStyle.setSmoothColor(trafficStyle.getSmoothColor());
        tencentTrafficStyle.setSmoothStrokeColor(trafficStyle.getSmoothStrokeColor());
        tencentTrafficStyle.setWidth(trafficStyle.getWidth());
        tencentTrafficStyle.setStrokeWidth(trafficStyle.getStrokeWidth());
        return tencentTrafficStyle;
    }
    static TileOverlayOptions convertHeatOverlay(HeatOverlayOptions heatOverlayOptions, TencentMap tencentMap) {
        if (heatOverlayOptions == null) {
            return null;
        }
        // Any exception while building the gradient or the provider is logged, and the method
        // returns null rather than partial options.
        try {
            // Colors and fractions are passed unchanged to the Tencent Gradient.
            Gradient gradient = new Gradient(heatOverlayOptions.getGradientColors(), heatOverlayOptions.getGradientFractions());
            TileOverlayOptions tileOverlayOptions = new TileOverlayOptions();
            HeatMapTileProvider.Builder builder = new HeatMapTileProvider.Builder();
            // Plain points and weighted points are each added only when present, so the builder
            // may receive both, one or neither.
            if (heatOverlayOptions.getPoints() != null) {
                builder.data(ConvertUtils.toTencentLatLngList((Collection) heatOverlayOptions.getPoints()));
            }
            if (heatOverlayOptions.getData() != null) {
                builder.weightedData(ConvertUtils.toTencentWeightedLatLngList(heatOverlayOptions.getData()));
            }
            builder.radius(heatOverlayOptions.getRadius()).gradient(gradient);
            // Clamps alpha into the range 0 to 1: 1.5 becomes 1.0, -0.2 becomes 0.0, and 0.6 stays
            // 0.6.
            builder.opacity(Math.min(1.0f, Math.max(heatOverlayOptions.getAlpha(), 0.0f)));
            // builder.build receives tencentMap, so the provider is built for that map.
            tileOverlayOptions.tileProvider(builder.build(tencentMap));
            return tileOverlayOptions;
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        return null;
    }
    /**
     * Maps the SDK map type to a Tencent code: 2 gives 1011, 3 gives 1008 and 4 gives 1012. Every
     * other value, including 1, 0 and negatives, gives 1000.
     */
    static int convertMapType(int type) {
        int tencentMapType;
        switch (type) {
            case 2:
                tencentMapType = 1011;
                break;
            case 3:
                tencentMapType = 1008;
                break;
            case 4:
                tencentMapType = 1012;
                break;
            default:
                tencentMapType = 1000;
        }
        return tencentMapType;

    }

    public static GroundOverlay addGroundOverlay(GroundOverlayOptions groundOverlayOptions, TencentMap tencentMap) {
        return null;
    }
}
