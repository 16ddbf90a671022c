package com.sankuai.meituan.mapsdk.maps;

import android.graphics.Bitmap;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;

import android.location.Location;

import com.sankuai.meituan.mapsdk.maps.interfaces.ICircle;
import com.sankuai.meituan.mapsdk.maps.interfaces.IMapElement;
import com.sankuai.meituan.mapsdk.maps.interfaces.IMarker;
import com.sankuai.meituan.mapsdk.maps.interfaces.IPolygon;
import com.sankuai.meituan.mapsdk.maps.interfaces.IPolyline;
import com.sankuai.meituan.mapsdk.maps.interfaces.LocationSource;
import com.sankuai.meituan.mapsdk.maps.interfaces.MapGestureListener;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;
import com.sankuai.meituan.mapsdk.maps.model.Circle;
import com.sankuai.meituan.mapsdk.maps.model.CircleOptions;
import com.sankuai.meituan.mapsdk.maps.model.CustomMapStyleOptions;
import com.sankuai.meituan.mapsdk.maps.model.HeatOverlay;
import com.sankuai.meituan.mapsdk.maps.model.HeatOverlayOptions;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.LatLngBounds;
import com.sankuai.meituan.mapsdk.maps.model.MapPoi;
import com.sankuai.meituan.mapsdk.maps.model.Marker;
import com.sankuai.meituan.mapsdk.maps.model.MarkerOptions;
import com.sankuai.meituan.mapsdk.maps.model.MyLocationStyle;
import com.sankuai.meituan.mapsdk.maps.model.Polygon;
import com.sankuai.meituan.mapsdk.maps.model.PolygonOptions;
import com.sankuai.meituan.mapsdk.maps.model.Polyline;
import com.sankuai.meituan.mapsdk.maps.model.PolylineOptions;
import com.sankuai.meituan.mapsdk.maps.model.Projection;
import com.sankuai.meituan.mapsdk.maps.model.RestrictBoundsFitMode;
import com.sankuai.meituan.mapsdk.maps.model.Text;
import com.sankuai.meituan.mapsdk.maps.model.TextOptions;
import com.sankuai.meituan.mapsdk.maps.model.TrafficStyle;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import com.sankuai.meituan.mapsdk.maps.model.IndoorBuilding;
import com.sankuai.meituan.mapsdk.maps.model.MapAoi;
import com.sankuai.meituan.mapsdk.maps.model.WeatherEffect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.List;

/**
 * MTMap地图类，地图实现类需要继承该类
 */
public abstract class MTMap {
    private OnMapPoiClickListener onMapPoiClickListener;
    private OnPolylineClickListener onPolylineClickListener;
    private OnMarkerSelectChangeListener onMarkerSelectChangeListener;
    private LocationSource.OnLocationChangedListener onLocationChangedListener;
    private Location currentLocation;
    private TrafficStyle trafficStyle;
    private boolean viewInfoWindowEnabled = true;
    private boolean clickToDeselectMarker;
    private boolean multiInfoWindowEnabled;
    protected InfoWindowAdapter infoWindowAdapter;
    private boolean buildingsShown = true;
    private boolean mapCustomEnabled;
    private String customMapStylePath;
    private CustomMapStyleOptions customMapStyleOptions;
    private LatLngBounds restrictBounds;
    private RestrictBoundsFitMode restrictBoundsFitMode;

    /**
     * The annotation is source-only, so nothing checks the value at run time. setMapType here
     * takes a plain int and carries no such annotation.
     */
    @IntDef({MAP_TYPE_NORMAL, MAP_TYPE_SATELLITE, MAP_TYPE_NAVI, MAP_TYPE_NIGHT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface MapStyleType {
    }

    /**
     * These display styles run from 1 to 4. They are numbered separately from the provider
     * constants in MapsInitializer, which run from 0 to 2, so the same int means different things
     * in the two places.
     */
    public static final int MAP_TYPE_NORMAL = 1;      //普通地图
    public static final int MAP_TYPE_SATELLITE = 2;   //卫星地图
    public static final int MAP_TYPE_NAVI = 3;        //导航地图
    public static final int MAP_TYPE_NIGHT = 4;       //夜间地图

    /**
     * 设置地图中心点坐标
     */
    public abstract void setMapCenter(final int centerLon, final int centerLat);

    /**
     * 移动地图视角
     */
    public abstract void moveCamera(CameraUpdate cu);

    /**
     * 以动画方式移动地图
     *
     * @param cu CameraUpdate对象
     */
    public abstract void animateCamera(@NonNull CameraUpdate cu);

    /**
     * 以动画方式移动地图
     *
     * @param cu       CameraUpdate对象
     * @param duration 动画时长
     * @param callback 移动结束后的回调函数
     */
    public abstract void animateCamera(@NonNull CameraUpdate cu, long duration,
                                       CancelableCallback callback);

    /**
     * 以动画方式移动地图
     *
     * @param cu       CameraUpdate对象
     * @param callback 移动结束后的回调函数
     */
    public abstract void animateCamera(@NonNull CameraUpdate cu, CancelableCallback callback);

    /**
     * 停止地图移动
     */
    public abstract void stopAnimation();

    /**
     * 清除地图内容
     */
    public abstract void clear();

    /**
     * 设置自定义标记窗
     */
    public abstract void setInfoWindowAdapter(InfoWindowAdapter adapter);

    /**
     * 设置是否开启定位
     */
    public abstract void setMyLocationEnabled(boolean enabled);

    /**
     * 自定义定位点
     */
    public abstract void setMyLocationIcon(BitmapDescriptor bitmapDescriptor);

    /**
     * 设置地图相机变化监听事件
     */
    public abstract void setOnCameraChangeListener(OnCameraChangeListener listener);

    /**
     * 设置InfoWindow的点击事件
     */
    public abstract void setOnInfoWindowClickListener(OnInfoWindowClickListener listener);

    /**
     * 设置地图加载事件
     *
     * @param listener OnMapLoadedListener
     */
    public abstract void setOnMapLoadedListener(OnMapLoadedListener listener);

    /**
     * 设置Marker的点击事件
     */
    public abstract void setOnMarkerClickListener(OnMarkerClickListener listener);

    /**
     * 设置Marker的拖拽监听事件
     */
    public abstract void setOnMarkerDragListener(OnMarkerDragListener listener);

    /**
     * 设置地图点击事件
     */
    public abstract void setOnMapClickListener(OnMapClickListener listener);

    /**
     * 设置地图长按事件
     */
    public abstract void setOnMapLongClickListener(OnMapLongClickListener listener);

    /**
     * 设置地图截图监听事件
     */
    public abstract void setOnMapScreenShotListener(OnMapScreenShotListener listener);

    /**
     * 设置地图触碰事件
     */
    public abstract void setOnMapTouchListener(OnMapTouchListener listener);

    /**
     * 设置地图的缩放大小
     */
    public abstract void setZoomLevel(float level);

    /**
     * 设置定位监听事件
     */
    public abstract void setLocationSource(LocationSource locationSource);

    /**
     * 设置地图显示类型
     */
    public abstract void setMapType(int type);

    /**
     * 获取地图最大缩放级别
     */
    public abstract float getMaxZoomLevel();

    /**
     * 获取地图最小缩放级别
     */
    public abstract float getMinZoomLevel();

    /**
     * 获取地图中心点
     */
    public abstract LatLng getCenter();

    /**
     * 设置地图手势监听事件
     */
    public abstract void setOnMapGestureListener(MapGestureListener listener);

    /**
     * 设置定位图标样式
     */
    public abstract void setMyLocationStyle(MyLocationStyle myLocationStyle);

    /**
     * 创建一个圆形覆盖物
     */
    public abstract Circle addCircle(@NonNull CircleOptions options);

    /**
     * 创建一个多边形覆盖物
     */
    public abstract Polygon addPolygon(@NonNull PolygonOptions options);

    /**
     * 获取地图当前缩放级别
     */
    public abstract float getZoomLevel();

    /**
     * 设置地图内边距
     */
    public abstract void setPadding(int top, int left, int bottom, int right);

    /**
     * 添加热力图
     *
     * @return 生成的热力图对象
     */
    public abstract HeatOverlay addHeatOverlay(HeatOverlayOptions heatOverlayOptions);

    /**
     * 添加文本覆盖物
     */
    public abstract Text addText(TextOptions textOptions);

    /**
     * 添加图形覆盖物
     */
    public abstract Marker addMarker(@NonNull MarkerOptions markerOptions);

    /**
     * 返回所有标记
     */
    public abstract List<Marker> getMarkers();

    /**
     * 设置旋转角度
     */
    public abstract void setRotation(float rotation);

    /**
     * 获取旋转角度
     */
    public abstract float getRotation();

    /**
     * 添加折线
     *
     * @return 生成的折线对象
     */
    public abstract Polyline addPolyline(@NonNull PolylineOptions polylineOptions);

    /**
     * 获取地图UI设置
     */
    public abstract UiSettings getUiSettings();

    /**
     * 获取地图投影
     */
    public abstract Projection getProjection();

    /**
     * 获取当前相机位置
     */
    public abstract CameraPosition getCameraPosition();

    /**
     * 获取Marker对应的经纬度列表
     *
     * @param marker Marker对象
     * @return 经纬度列表
     */
    public abstract List<LatLng> getMarkerPoints(Marker marker);

    /**
     * 地图信息窗口响应接口
     */
    public abstract void setMaxZoomLevel(float zoomLevel);

    public abstract void setMinZoomLevel(float zoomLevel);

    /**
     * Puts the camera target at this point of the map view, in pixels, instead of its middle.
     */
    public abstract void setCameraCenterProportion(int x, int y);

    public abstract void setTrafficEnabled(boolean enabled);

    public abstract boolean isTrafficEnabled();

    /**
     * Metres on the ground that one pixel of the map spans at the camera target (Web Mercator, 256
     * pixel tiles).
     */
    public float getScalePerPixel() {
        CameraPosition camera = getCameraPosition();
        if (camera == null || camera.target == null) {
            return 0f;
        }
        return (float) (156543.03392 * Math.cos(Math.toRadians(camera.target.latitude)) / Math.pow(2, camera.zoom));
    }

    /**
     * Moves the camera so that all the markers of the map show within the padding, facing north
     * when resetOrientation is set; hideBottomCard is for maps that show a card below.
     */
    public abstract void fitAllElement(boolean resetOrientation, boolean disableAnimate, boolean hideBottomCard,
                                       int paddingLeft, int paddingTop, int paddingRight, int paddingBottom);

    /**
     * Moves the camera so that the elements (marker places, line and polygon points, circles) show
     * within the padding, without markers when excludeMarker is set, facing north when
     * resetOrientation is set. Elements without a place leave the camera where it is.
     */
    public void fitElement(List<IMapElement> elements, boolean resetOrientation, boolean excludeMarker, boolean disableAnimate,
                           int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        if (elements == null) {
            return;
        }
        LatLngBounds.Builder builder = LatLngBounds.builder();
        boolean any = false;
        for (IMapElement element : elements) {
            List<LatLng> points = new ArrayList<>();
            if (element instanceof IMarker && !excludeMarker) {
                points.add(((IMarker) element).getPosition());
            } else if (element instanceof IPolyline) {
                points.addAll(((IPolyline) element).getPoints());
            } else if (element instanceof IPolygon) {
                points.addAll(((IPolygon) element).getPoints());
            } else if (element instanceof ICircle) {
                ICircle circle = (ICircle) element;
                double dLat = Math.toDegrees(circle.getRadius() / 6371000.0);
                double dLng = dLat / Math.cos(Math.toRadians(circle.getCenter().latitude));
                points.add(new LatLng(circle.getCenter().latitude - dLat, circle.getCenter().longitude - dLng));
                points.add(new LatLng(circle.getCenter().latitude + dLat, circle.getCenter().longitude + dLng));
            }
            for (LatLng point : points) {
                if (point != null) {
                    builder.include(point);
                    any = true;
                }
            }
        }
        if (!any) {
            return;
        }
        if (resetOrientation) {
            setRotation(0f);
        }
        CameraUpdate update = CameraUpdateFactory.newLatLngBoundsRect(builder.build(), paddingLeft, paddingRight, paddingTop, paddingBottom);
        if (disableAnimate) {
            moveCamera(update);
        } else {
            animateCamera(update);
        }
    }

    public void setOnMapPoiClickListener(OnMapPoiClickListener listener) {
        this.onMapPoiClickListener = listener;
    }

    public void setOnPolylineClickListener(OnPolylineClickListener listener) {
        this.onPolylineClickListener = listener;
    }

    public void setOnMarkerSelectChangeListener(OnMarkerSelectChangeListener listener) {
        this.onMarkerSelectChangeListener = listener;
    }

    /**
     * Whether a click on the map, off the markers, deselects the selected marker.
     */
    public void clickToDeselectMarker(boolean enabled) {
        this.clickToDeselectMarker = enabled;
    }

    /**
     * Told of each location that the location source gives the map, after the map took it.
     */
    public void setOnLocationChangedListener(LocationSource.OnLocationChangedListener listener) {
        this.onLocationChangedListener = listener;
    }

    /**
     * The last location the location source gave, null before the first.
     */
    public Location getCurrentLocation() {
        return currentLocation;
    }

    /**
     * The engine hands on each location of the location source here.
     */
    protected void onLocationChanged(Location location) {
        currentLocation = location;
        if (onLocationChangedListener != null) {
            onLocationChangedListener.onLocationChanged(location);
        }
    }

    public TrafficStyle getTrafficStyle() {
        return trafficStyle;
    }

    public void setTrafficStyle(TrafficStyle trafficStyle) {
        this.trafficStyle = trafficStyle;
    }

    /**
     * Whether markers show their info windows as views.
     */
    public void setViewInfoWindowEnabled(boolean enabled) {
        this.viewInfoWindowEnabled = enabled;
    }

    /**
     * Whether more than one marker may show its info window at a time.
     */
    public void setMultiInfoWindowEnabled(boolean enabled) {
        this.multiInfoWindowEnabled = enabled;
    }

    public boolean isMultiInfoWindowEnabled() {
        return multiInfoWindowEnabled;
    }

    /**
     * The adapter last set with setInfoWindowAdapter.
     */
    public InfoWindowAdapter getInfoWindowAdapter() {
        return infoWindowAdapter;
    }

    public void show3dBuilding(boolean show) {
        this.buildingsShown = show;
    }

    public void setCustomMapStylePath(String stylePath) {
        this.customMapStylePath = stylePath;
    }

    public void setMapCustomEnable(boolean enabled) {
        this.mapCustomEnabled = enabled;
    }

    /**
     * Turns the custom style on or off, and takes the style of the options when they are given.
     */
    public void setMapViewStyle(boolean enabled, CustomMapStyleOptions options) {
        this.mapCustomEnabled = enabled;
        if (options != null) {
            this.customMapStyleOptions = options;
            this.customMapStylePath = options.getStylePath();
        }
    }

    /**
     * The bounds the engine keeps the camera within, filling the map by their width or height.
     */
    public void setRestrictBounds(LatLngBounds bounds, RestrictBoundsFitMode fitMode) {
        this.restrictBounds = bounds;
        this.restrictBoundsFitMode = fitMode;
    }

    // Members of the later SDK that the MSI map view calls. The engine reads what they keep: the
    // centre's place in the view, indoor maps, blocked roads, style colour, frame rate and weather.
    private boolean mapDestroyed;
    private boolean reusingEngine;
    private float mapAnchorX = 0.5f;
    private float mapAnchorY = 0.5f;
    private boolean indoorEnabled;
    private boolean indoorOverviewEnabled;
    private boolean indoorLevelPickerEnabled;
    private boolean blockedRoadShown;
    private float[] indoorQueryBox;
    private double indoorEntranceZoomLevel;
    private int indoorFloorIndex = -1;
    private String indoorBuildingId;
    private String indoorFloorName;
    private String mapStyleColor;
    private int renderFps;
    private final Map<Class<? extends WeatherEffect>, WeatherEffect> weatherEffects = new HashMap<>();
    private OnPolygonClickListener onPolygonClickListener;
    private OnMapAoiClickListener onMapAoiClickListener;
    private OnIndoorStateChangeListener onIndoorStateChangeListener;

    /** True once the map's view is destroyed. */
    public boolean isMapDestroyed() {
        return mapDestroyed;
    }

    void onMapDestroyed() {
        mapDestroyed = true;
    }

    /** True when the map runs on an engine that another view made under the same tag. */
    public boolean isReusingEngine() {
        return reusingEngine;
    }

    void setReusingEngine(boolean reusingEngine) {
        this.reusingEngine = reusingEngine;
    }

    /** Where the camera's centre lies in the view, as fractions of its width and height. */
    public void setMapAnchor(float x, float y, boolean animate) {
        mapAnchorX = x;
        mapAnchorY = y;
    }

    public void setIndoorEnabled(boolean enabled) {
        indoorEnabled = enabled;
    }

    public void setIndoorEnabled(boolean enabled, boolean overviewEnabled) {
        indoorEnabled = enabled;
        indoorOverviewEnabled = overviewEnabled;
    }

    public void setIndoorLevelPickerEnabled(boolean enabled) {
        indoorLevelPickerEnabled = enabled;
    }

    public void showBlockedRoad(boolean show) {
        blockedRoadShown = show;
    }

    /** The part of the view (fractions) in which an indoor building is looked for. */
    public void setIndoorQueryBox(float minX, float minY, float maxX, float maxY) {
        indoorQueryBox = new float[]{minX, minY, maxX, maxY};
    }

    public void setIndoorEntranceZoomLevel(double zoomLevel) {
        indoorEntranceZoomLevel = zoomLevel;
    }

    /** The floor, by its index, of the building shown. */
    public void setIndoorFloor(int floorIndex) {
        indoorFloorIndex = floorIndex;
    }

    public void setIndoorFloor(String buildingId, String floorName, int floorIndex) {
        indoorBuildingId = buildingId;
        indoorFloorName = floorName;
        indoorFloorIndex = floorIndex;
    }

    public void setCustomMapStylePath(String stylePath, boolean animate) {
        setCustomMapStylePath(stylePath);
    }

    public void setMapStyleColor(String colorName, boolean animate) {
        mapStyleColor = colorName;
    }

    /** The most frames a second the engine draws; 0 is its own rate. */
    public void setRenderFps(int fps) {
        renderFps = fps;
    }

    public void resetRenderFps() {
        renderFps = 0;
    }

    /** Takes a picture of the map; the listener gets it. */
    public void getMapScreenShot(OnMapScreenShotListener listener) {
        setOnMapScreenShotListener(listener);
    }

    /** The map's one effect of the kind, made the first time it is asked for. */
    public <T extends WeatherEffect> T getWeatherEffect(Class<T> type) {
        WeatherEffect effect = weatherEffects.get(type);
        if (effect == null) {
            try {
                effect = type.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                throw new IllegalArgumentException(type.getName(), e);
            }
            weatherEffects.put(type, effect);
        }
        return type.cast(effect);
    }

    public void setOnPolygonClickListener(OnPolygonClickListener listener) {
        onPolygonClickListener = listener;
    }

    public OnPolygonClickListener getOnPolygonClickListener() {
        return onPolygonClickListener;
    }

    public void setOnMapAoiClickListener(OnMapAoiClickListener listener) {
        onMapAoiClickListener = listener;
    }

    public OnMapAoiClickListener getOnMapAoiClickListener() {
        return onMapAoiClickListener;
    }

    public void setOnIndoorStateChangeListener(OnIndoorStateChangeListener listener) {
        onIndoorStateChangeListener = listener;
    }

    public OnIndoorStateChangeListener getOnIndoorStateChangeListener() {
        return onIndoorStateChangeListener;
    }

    public interface OnPolygonClickListener {
        void onPolygonClick(Polygon polygon);
    }

    public interface OnMapAoiClickListener {
        void onMapAoiClick(MapAoi mapAoi, LatLng latLng);
    }

    /** Told when an indoor building gets the focus, a floor of it is shown, and it goes. */
    public interface OnIndoorStateChangeListener {
        boolean onIndoorBuildingFocused();

        boolean onIndoorLevelActivated(IndoorBuilding indoorBuilding);

        boolean onIndoorBuildingDeactivated();
    }

    public interface OnMapPoiClickListener {
        void onMapPoiClick(MapPoi mapPoi);
    }

    public interface OnPolylineClickListener {
        void onPolylineClick(Polyline polyline, LatLng latLng);
    }

    public interface OnMarkerSelectChangeListener {
        void onSelected(Marker marker);

        void onDeselected(Marker marker);
    }

    public interface InfoWindowAdapter {
        /**
         * 返回自定义标记窗口实例
         */
        View getInfoWindow(Marker marker);

        /**
         * 自定义标记窗口内容
         */
        View getInfoContents(Marker marker);
    }

    /**
     * 地图相机变化监听事件
     */
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    /**
     * 地图InfoWindow点击回调接口
     */
    public interface OnInfoWindowClickListener {

        /**
         * InfoWindow点击事件
         */
        void onInfoWindowClick(Marker marker);

        /**
         * InfoWindow的放置区域
         */
        void onInfoWindowClickArea(int top, int left, int bottom, int right);
    }

    /**
     * 地图Marker点击回调接口
     */
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    /**
     * 地图点击回调接口
     */
    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    /**
     * 地图Marker拖拽事件
     */
    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    /**
     * 地图加载回调接口
     */
    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    /**
     * 地图触碰事件
     */
    public interface OnMapTouchListener {
        /**
         * This type is separate from MapView.OnMapTouchListener, even though both take one
         * MotionEvent. An instance of one cannot be passed where the other is expected.
         */
        void onMapTouch(MotionEvent event);
    }

    /**
     * 地图移动动画回调接口
     */
    public interface CancelableCallback {
        /**
         * Only the animateCamera overloads that take a callback accept this type. The
         * single-argument overload takes none.
         */
        void onFinish();

        void onCancel();
    }

    /**
     * 地图长按回调函数
     */
    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    /**
     * 地图截图回调接口
     */
    public interface OnMapScreenShotListener {

        /**
         * 对地图截屏进行回调
         */
        void onMapScreenShot(Bitmap bitmap);

        /**
         * 对地图截屏进行回调
         *
         * @param status 截图状态
         */
        void onMapScreenShotWithStatus(Bitmap bitmap, int status);
    }
}
