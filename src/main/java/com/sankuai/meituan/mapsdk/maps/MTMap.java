package com.sankuai.meituan.mapsdk.maps;

import android.graphics.Bitmap;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;

import com.sankuai.meituan.mapsdk.maps.interfaces.LocationSource;
import com.sankuai.meituan.mapsdk.maps.interfaces.MapGestureListener;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;
import com.sankuai.meituan.mapsdk.maps.model.Circle;
import com.sankuai.meituan.mapsdk.maps.model.CircleOptions;
import com.sankuai.meituan.mapsdk.maps.model.HeatOverlay;
import com.sankuai.meituan.mapsdk.maps.model.HeatOverlayOptions;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.Marker;
import com.sankuai.meituan.mapsdk.maps.model.MarkerOptions;
import com.sankuai.meituan.mapsdk.maps.model.MyLocationStyle;
import com.sankuai.meituan.mapsdk.maps.model.Polygon;
import com.sankuai.meituan.mapsdk.maps.model.PolygonOptions;
import com.sankuai.meituan.mapsdk.maps.model.Polyline;
import com.sankuai.meituan.mapsdk.maps.model.PolylineOptions;
import com.sankuai.meituan.mapsdk.maps.model.Projection;
import com.sankuai.meituan.mapsdk.maps.model.Text;
import com.sankuai.meituan.mapsdk.maps.model.TextOptions;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * MTMap地图类，地图实现类需要继承该类
 */
public abstract class MTMap {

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
    public abstract Projection getProjection2();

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
