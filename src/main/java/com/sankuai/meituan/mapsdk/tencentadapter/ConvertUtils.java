/*
 * Converts map models between this SDK and the Tencent map SDK in both directions. Adapter classes
 * use it to translate options before handing them to Tencent. Most converters follow one pattern:
 * return null when hasNull finds a null input, build the Tencent object inside a try block, and on
 * any exception print the stack trace and return null. Callers therefore get null both for missing
 * input and for a failed conversion. Single points go through toTencentLatLng or toLatLng, and a
 * Tencent camera update comes back wrapped in TencentCameraUpdate. Z-index values and the location
 * stroke width are cast to int, which drops any fraction.
 */
package com.sankuai.meituan.mapsdk.tencentadapter;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.sankuai.meituan.mapsdk.maps.CameraUpdate;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.LatLngBounds;
import com.sankuai.meituan.mapsdk.maps.model.WeightedLatLng;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.CircleOptions;
import com.tencent.tencentmap.mapsdk.maps.model.HeatDataNode;
import com.tencent.tencentmap.mapsdk.maps.model.HeatOverlayOptions;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.maps.model.MyLocationStyle;
import com.tencent.tencentmap.mapsdk.maps.model.PolygonOptions;
import com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class ConvertUtils {
    static CameraUpdate toCameraUpdate(com.tencent.tencentmap.mapsdk.maps.CameraUpdate update ) {
        // A null update stays null rather than becoming a wrapper around nothing.
        return update == null ? null : new CameraUpdate(new TencentCameraUpdate(update));
    }

    static LatLng toLatLng(com.tencent.tencentmap.mapsdk.maps.model.LatLng latLng){
        // Copies only latitude and longitude into a new SDK point.
        return latLng == null ? null : new LatLng(latLng.latitude,latLng.longitude);
    }

    static LatLngBounds toLatLngBounds(com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds latLngBounds){
        LatLngBounds bounds = null;
        if(hasNull(latLngBounds,latLngBounds.northeast,latLngBounds.southwest)){
            return bounds;
        }
        try {
            LatLng south = new LatLng(latLngBounds.southwest.latitude, latLngBounds.southwest.longitude);
            LatLng north = new LatLng(latLngBounds.northeast.latitude, latLngBounds.northeast.longitude);
            // Southwest is passed first and northeast second. Any exception while building leaves
            // bounds null, so the caller receives null.
            bounds = new LatLngBounds(south, north);

        }catch (Exception e){
            e.printStackTrace();
        }
        return bounds;
    }

    /**
     * map到tencentmap CameraPosition的转换
     * @param cameraPosition map的CameraPosition
     * @return tencentmap CameraPosition
     */
    static CameraPosition toTencentCameraPosition(@NonNull com.sankuai.meituan.mapsdk.maps.model.CameraPosition cameraPosition){
        CameraPosition tencentPosition = null;
        if(hasNull(cameraPosition)){
            return tencentPosition;
        }
        LatLng target = cameraPosition.target;
        com.tencent.tencentmap.mapsdk.maps.model.LatLng latLng = new com.tencent.tencentmap.mapsdk.maps.model.LatLng(target.latitude,target.longitude);
        // Only target and zoom carry over. The two trailing arguments are fixed at zero, so the
        // Tencent position never receives a nonzero value for them from the source.
        tencentPosition = new CameraPosition(latLng,cameraPosition.zoom,0F,0F);
        return tencentPosition;
    }

    /**
     * map到tencentmap CircleOptions的转换
     * @param circleOptions map的CircleOptions
     * @return  tencentmap的CircleOptions
     */
    protected static CircleOptions toTencentCircleOptions(com.sankuai.meituan.mapsdk.maps.model.CircleOptions circleOptions){
        CircleOptions tencentCircleOptions = null;
        if(hasNull(circleOptions)){
            return tencentCircleOptions;
        }
        try {
            tencentCircleOptions = new CircleOptions();
            // The center is optional. Without one, the Tencent options keep whatever center they
            // start with.
            if (circleOptions.getCenter() != null) {
                LatLng latLng =  circleOptions.getCenter();
                tencentCircleOptions.center(new com.tencent.tencentmap.mapsdk.maps.model.LatLng(latLng.latitude, latLng.longitude));
            }
            tencentCircleOptions.radius(circleOptions.getRadius());
            tencentCircleOptions.strokeWidth(circleOptions.getStrokeWidth());
            tencentCircleOptions.strokeColor(circleOptions.getStrokeColor());
            // The z-index is truncated toward zero, e.g. 2.9 becomes 2.
            tencentCircleOptions.zIndex((int) circleOptions.getZIndex());
            tencentCircleOptions.fillColor(circleOptions.getFillColor());
            tencentCircleOptions.visible(circleOptions.isVisible());
        }catch (Exception e){
            e.printStackTrace();
            // Resetting to null discards the half-filled options, so the caller never receives a
            // partly configured circle.
            tencentCircleOptions = null;
        }
        return tencentCircleOptions;
    }

    /**
     * map到tencentmap HeatOverlayOptions的转换
     * @param heatOverlayOptions map的HeatOverlayOptions
     * @return tencenmap的HeatOverlayOptions
     */
    static HeatOverlayOptions toTencentHeatOverlayOptions(com.sankuai.meituan.mapsdk.maps.model.HeatOverlayOptions heatOverlayOptions){
        HeatOverlayOptions tencentHeatOverlayOptions = null;
        if(hasNull(heatOverlayOptions)){
            return tencentHeatOverlayOptions;
        }
        try {
            tencentHeatOverlayOptions = new HeatOverlayOptions();
            tencentHeatOverlayOptions.radius(heatOverlayOptions.getRadius());
            // The mapper turns each heat value into a color by taking its fourth root and placing
            // the result among the gradient stops. Colors and stops are read once, when the mapper
            // object is created, and are reused for every value. Stops must be non-empty and
            // colors needs an entry for each stop. Otherwise colorForValue indexes out of range
            // when Tencent calls it, outside this method's try block.
            tencentHeatOverlayOptions.colorMapper(new HeatOverlayOptions.IColorMapper() {
                int[] colors = heatOverlayOptions.getGradientColors();
                float[] stops = heatOverlayOptions.getGradientFractions();
                int count = stops.length;
                @Override
                public int colorForValue(double v) {
                    int r =0,g=0,b=0;
                    // The fourth root lifts values below 1, e.g. 0.0625 becomes 0.5 and 0.0016
                    // becomes 0.2.
                    v = Math.sqrt(Math.sqrt(v));
                    float min = stops[0];
                    float max = stops[count - 1];
                    float alpha = 0F;
                    if(v < min){
                        r = Color.red(colors[0]);
                        g = Color.green(colors[0]);
                        b = Color.blue(colors[0]);
                        // Below the first stop the first color is used with alpha v/min/3, which
                        // keeps alpha under one third. For example, v 0.1 with min 0.2 gives alpha
                        // of about 0.167, which is 42 of 255.
                        alpha = (float)v / min/ 3F;
                    }else if(v > max){
                        // Above the last stop the last color is drawn fully opaque.
                        alpha = 1F;
                        r = Color.red(colors[count - 1]);
                        g = Color.green(colors[count - 1]);
                        b = Color.blue(colors[count - 1]);
                    }else{
                        int i = 0,j = 0;
                        // Finds the first segment whose two stops enclose v, ends included. i is
                        // the segment's start index and j its end index.
                        for (i = 0; i < count - 1; i++) {
                            if(v >= stops[i] && v <= stops[i + 1]){
                                j = i + 1;
                                break;
                            }
                        }
                        // no matching segment: fall back to the first stop
                        if (j == 0) {
                            i = 0;
                        }
                        int color1 = colors[i];
                        int color2 = colors[j];
                        // This is linear interpolation inside the segment. For example, stops
                        // {0.0, 1.0} with pure blue to pure red and v 0.5 give percent 0.5, red
                        // 127, blue 127 and alpha 127.
                        float percent = (float) ((v - stops[i]) * 1.0) / (stops[j] - stops[i]);
                        int red = Color.red(color2) - Color.red(color1);
                        int green = Color.green(color2) - Color.green(color1);
                        int blue = Color.blue(color2) - Color.blue(color1);
                        r = (int) (red * percent + Color.red(color1));
                        g = (int) (Color.green(color1) + green * percent);
                        b = (int) (Color.blue(color1) + blue * percent);
                        // Alpha follows the position within the segment but has a floor of 0.3.
                        // Every value inside the gradient range is therefore at least 76 of 255
                        // opaque.
                        alpha = percent < 0.3 ? 0.3F : percent;
                    }
                    // Alpha is on a 0 to 1 scale here, so it is multiplied by 255 before argb
                    // packs it with the channels.
                    return Color.argb((int)(255*alpha ),r,g,b);
                }
            });
            // Weighted data takes priority, and plain points are used only when getData() is null.
            // If both are null, the overlay gets an empty node list.
            List<HeatDataNode> heatDataNodes = new ArrayList<>();
            if(heatOverlayOptions.getData() != null) {
                for (WeightedLatLng weightedLatLng : heatOverlayOptions.getData()) {
                    // Intensity is scaled by 100, so a weight of 0.5 becomes a node value of 50.
                    // Plain points below get a fixed 100, the same as weight 1.
                    HeatDataNode node = new HeatDataNode(toTencentLatLng(weightedLatLng.point) , weightedLatLng.intensity * 100 );
                    heatDataNodes.add(node);
                }
            }else if(heatOverlayOptions.getPoints() != null){
                for (LatLng latLng : heatOverlayOptions.getPoints()) {
                    HeatDataNode node = new HeatDataNode(toTencentLatLng(latLng) , 100D );
                    heatDataNodes.add(node);
                }
            }
            tencentHeatOverlayOptions.nodes(heatDataNodes);

        }catch (Exception e){
            e.printStackTrace();
            tencentHeatOverlayOptions = null;
        }
        return tencentHeatOverlayOptions;
    }

    /**
     * map到 tencentmap latlng的转换
     * @param latLng map的latlng
     * @return tencentmap 的latlng
     */
    /**
     * The Tencent point of an SDK point; the callers that convert toward Tencent call it by this name.
     */
    static com.tencent.tencentmap.mapsdk.maps.model.LatLng toLatLng(LatLng latLng) {
        return toTencentLatLng(latLng);
    }

    static com.tencent.tencentmap.mapsdk.maps.model.LatLng toTencentLatLng(@NonNull LatLng latLng){
        com.tencent.tencentmap.mapsdk.maps.model.LatLng tencentLatLng  = null;
        // A null point gives null rather than an exception.
        if (latLng != null){
            try {
                tencentLatLng = new com.tencent.tencentmap.mapsdk.maps.model.LatLng(latLng.latitude,latLng.longitude);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return tencentLatLng;
    }

    /**
     * map到tencentmap LatLngBounds
     * @param  latLngBounds map的LatLngBounds
     * @return tencentmap的LatLngBounds
     */
    static com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds toTencentLatLngBounds(@NonNull LatLngBounds latLngBounds){
        com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds tencentLatLngBounds = null;
        if(hasNull(latLngBounds,latLngBounds.southwest,latLngBounds.northeast)){
            return tencentLatLngBounds;
        }
        LatLng southwest = latLngBounds.southwest;
        LatLng northeast = latLngBounds.northeast;
        com.tencent.tencentmap.mapsdk.maps.model.LatLng southernmost = new com.tencent.tencentmap.mapsdk.maps.model.LatLng(southwest.latitude,southwest.longitude);
        com.tencent.tencentmap.mapsdk.maps.model.LatLng northernmost = new com.tencent.tencentmap.mapsdk.maps.model.LatLng(northeast.latitude,northeast.longitude);
        // Southwest goes first and northeast second, the same order toLatLngBounds uses in the
        // other direction. There is no try block here, so only a null input or a null corner
        // yields null.
        tencentLatLngBounds = new com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds(southernmost,northernmost);
        return tencentLatLngBounds;
    }

    /**
     * map到 tencentmap MarkerOptions的转换
     * @param markerOptions map 的MarkerOptions
     * @return 腾讯的MarkerOptions
     */
    static MarkerOptions toTencentMarkerOptions(@NonNull com.sankuai.meituan.mapsdk.maps.model.MarkerOptions markerOptions){
        MarkerOptions tencentMarkerOptions = null;
        if(hasNull(markerOptions)){
            return tencentMarkerOptions;
        }
        try {
            tencentMarkerOptions = new MarkerOptions();
            if (markerOptions.getIcon() != null) {
                // The icon is rebuilt from the SDK descriptor's bitmap. Without an icon, the
                // Tencent options keep their default.
                tencentMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(markerOptions.getIcon().getBitmap()));
            }
            if (markerOptions.getPosition() != null) {
                tencentMarkerOptions.position(toTencentLatLng(markerOptions.getPosition()));
            }
            // -1 marks an anchor coordinate as unset, and both must be set for the anchor to be
            // copied. For example, (0.5, -1) copies nothing and the Tencent default anchor stays.
            if(markerOptions.getAnchorU() != -1 && markerOptions.getAnchorV() != -1) {
                tencentMarkerOptions.anchor(markerOptions.getAnchorU(), markerOptions.getAnchorV());
            }
            // TextUtils.isEmpty treats null and "" alike, so an empty snippet or title is never
            // passed on.
            if(!TextUtils.isEmpty(markerOptions.getSnippet())) {
                tencentMarkerOptions.snippet(markerOptions.getSnippet());
            }
            if(!TextUtils.isEmpty(markerOptions.getTitle())) {
                tencentMarkerOptions.title(markerOptions.getTitle());
            }
            // These four values are always copied, even when they hold defaults.
            tencentMarkerOptions.draggable(markerOptions.isDraggable());
            tencentMarkerOptions.visible(markerOptions.isVisible());
            tencentMarkerOptions.zIndex(markerOptions.getZIndex());
            tencentMarkerOptions.infoWindowEnable(markerOptions.isInfoWindowEnable());
        }catch (Exception e){
            e.printStackTrace();
            tencentMarkerOptions = null;
        }
        return tencentMarkerOptions;
    }

    /**
     * map 到 tencent MyLocationStyle的转换
     * @param locationStyle map的locationStyle
     * @return 腾讯Mylocationstyle
     */
    static MyLocationStyle toTencentMyLocationStyle(com.sankuai.meituan.mapsdk.maps.model.MyLocationStyle locationStyle){
        MyLocationStyle tencentLocationStyle = null;
        if(locationStyle == null){
            return tencentLocationStyle;
        }
        try {
            tencentLocationStyle = new MyLocationStyle();
            // The icon is set only when both the descriptor and its bitmap are present.
            if (locationStyle.getIcon() != null && locationStyle.getIcon().getBitmap() != null) {
                tencentLocationStyle.icon(BitmapDescriptorFactory.fromBitmap(locationStyle.getIcon().getBitmap()));
            }
            // Anchor, colors and location type are copied unconditionally. The stroke width is
            // truncated to int, e.g. 1.5 becomes 1, and getRadiusFillColor supplies the fill
            // color.
            tencentLocationStyle.anchor(locationStyle.getAnchorU(), locationStyle.getAnchorV())
                    .fillColor(locationStyle.getRadiusFillColor())
                    .strokeColor(locationStyle.getStrokeColor())
                    .strokeWidth((int) locationStyle.getStrokeWidth())
                    .myLocationType(locationStyle.getLocationType())
            ;
        }catch (Exception e){
            e.printStackTrace();
            tencentLocationStyle = null;
        }
        return tencentLocationStyle;
    }

    static PolygonOptions toTencentPolygonOptions(com.sankuai.meituan.mapsdk.maps.model.PolygonOptions polygonOptions){
        PolygonOptions tencentPolygonOptions = null;
        if(hasNull(polygonOptions)){
            return tencentPolygonOptions;
        }
        try {
            tencentPolygonOptions = new PolygonOptions();
            if(polygonOptions.getPoints() != null){
                for (LatLng latLng : polygonOptions.getPoints()) {
                    // A null entry in the point list throws when its latitude is read. The catch
                    // below then turns the whole result into null.
                    tencentPolygonOptions.add(new com.tencent.tencentmap.mapsdk.maps.model.LatLng(latLng.latitude,latLng.longitude));
                }
            }
            tencentPolygonOptions.strokeWidth(polygonOptions.getStrokeWidth());
            tencentPolygonOptions.visible(polygonOptions.isVisible());
            tencentPolygonOptions.zIndex((int) polygonOptions.getZIndex());
            tencentPolygonOptions.fillColor(polygonOptions.getFillColor());
            tencentPolygonOptions.strokeColor(polygonOptions.getStrokeColor());
        }catch (Exception e){
            e.printStackTrace();
            tencentPolygonOptions = null;
        }
        return tencentPolygonOptions;
    }

    /**
     * map 到 tencent PolylineOptions的转换
     * @param polylineOptions map 的PolylineOptions
     * @return 腾讯的PolylineOptions
     */
    protected static PolylineOptions toTencentPolylineOptions(com.sankuai.meituan.mapsdk.maps.model.PolylineOptions polylineOptions){
        PolylineOptions tencentPolylineOptions = null;

        if(hasNull(polylineOptions)){
            return tencentPolylineOptions;
        }
        try {
            tencentPolylineOptions = new PolylineOptions();
            tencentPolylineOptions.zIndex((int) polylineOptions.getZIndex());
            tencentPolylineOptions.visible(polylineOptions.isVisible());
            if (polylineOptions.getPoints() != null) {
                for (LatLng latLng : polylineOptions.getPoints()) {
                    tencentPolylineOptions.add(new com.tencent.tencentmap.mapsdk.maps.model.LatLng(latLng.latitude, latLng.longitude));
                }
            }
            // The line type value is passed through unchanged.
            tencentPolylineOptions.setLineType(polylineOptions.getLineType());
            tencentPolylineOptions.width(polylineOptions.getWidth());
            tencentPolylineOptions.color(polylineOptions.getColor());
            if (polylineOptions.getColors() != null) {
                // Copies the boxed colors into an array and then unboxes them into int[]. A null
                // entry throws during unboxing, and the whole result becomes null.
                Integer[] integers = polylineOptions.getColors().toArray(new Integer[polylineOptions.getColors().size()]);
                int[] positions = new int[integers.length];
                for (int i = 0; i < integers.length; i++) {
                    // Positions are simply 0 to n-1, pairing color k with index k. For example,
                    // three colors give {0, 1, 2}.
                    positions[i] = i;
                }
                int[] intColors = new int[integers.length];
                for (int i = 0; i < integers.length; i++) {
                    intColors[i] = integers[i];
                }
                tencentPolylineOptions.colors(intColors, positions);
            }
        }catch (Exception e){
            e.printStackTrace();
            tencentPolylineOptions = null;
        }
        return tencentPolylineOptions;
    }

    /**
     * A null list gives null. Each element goes through toLatLng, so a null element becomes a null
     * entry in the new list.
     */
    static List<LatLng> toLatLngList(@NonNull List<com.tencent.tencentmap.mapsdk.maps.model.LatLng> latLngs){
        List<LatLng> tencentLatLngs = null;
        if(hasNull(latLngs)){
            return tencentLatLngs;
        }
        try {
            tencentLatLngs = new ArrayList<>();
            for (com.tencent.tencentmap.mapsdk.maps.model.LatLng latLng : latLngs) {
                tencentLatLngs.add(toLatLng(latLng));
            }
        }catch (Exception e){
            e.printStackTrace();
            tencentLatLngs = null;
        }
        return tencentLatLngs;
    }

    /**
     * There is no null check on the collection and no try block, so iterating a null collection
     * throws to the caller. Null elements become null entries.
     */
    static List<com.tencent.tencentmap.mapsdk.maps.model.LatLng> toTencentLatLngList(@NonNull Collection<LatLng> latLngs) {
        List<com.tencent.tencentmap.mapsdk.maps.model.LatLng> tencentLatLngs = new ArrayList<>();
        for (LatLng latLng : latLngs) {
            tencentLatLngs.add(toTencentLatLng(latLng));
        }
        return tencentLatLngs;
    }

    /**
     * Intensity is passed through as is, unlike the heat overlay path above, which multiplies it
     * by 100. Like toTencentLatLngList, it has no try block.
     */
    static List<com.tencent.map.sdk.utilities.heatmap.WeightedLatLng> toTencentWeightedLatLngList(@NonNull List<WeightedLatLng> weightedLatLngs) {
        List<com.tencent.map.sdk.utilities.heatmap.WeightedLatLng> tencentLatLngs = new ArrayList<>();
        for (WeightedLatLng weightedLatLng : weightedLatLngs) {
            tencentLatLngs.add(new com.tencent.map.sdk.utilities.heatmap.WeightedLatLng(
                    toTencentLatLng(weightedLatLng.point), weightedLatLng.intensity));
        }
        return tencentLatLngs;
    }

    /**
     * Returns true when the array itself or any argument is null, e.g. hasNull(a, null) is true.
     * With no arguments it returns false. A single null argument arrives as a one-element array
     * holding null, so it still counts.
     */
    private static boolean hasNull(Object ... objects){
        if(objects == null){
            return true;
        }
        for (Object object : objects) {
            if(object == null){
                return true;
            }
        }
        return false;
    }

}
