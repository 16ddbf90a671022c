/*
 * Hosts a map view with location, refresh and zoom buttons, a loading spinner, an info panel for
 * one task point, and markers for points and for the user's own position. Every camera change,
 * whether from the buttons, the move helpers or the initial position, goes through
 * postCameraUpdate to a Handler. The Handler keeps only the newest pending update and applies it
 * 200 ms later through applyCameraUpdate. Markers added here are tracked in markers, and a click
 * swaps a marker's icon between the normal and the bigger drawable for its first tag code. The
 * map's pixel size is captured on the first pre-draw after onStart and feeds getSearchRadius and
 * fitToLatLngs. Empty protected methods such as onRefreshClick and onInfoWindowClick do nothing
 * here, and subclasses can override them.
 */
package com.sankuai.meituan.pai.base;

import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.animation.AlphaAnimation;
import com.amap.api.maps.model.animation.Animation;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.common.view.MTMapView;
import com.sankuai.meituan.pai.location.RealTimeLocation;
import com.sankuai.meituan.pai.network.api.model.PriceItem;
import com.sankuai.meituan.pai.network.api.model.TaskPoi;
import com.sankuai.meituan.pai.network.api.model.ZbTaskTagVo;
import com.sankuai.meituan.pai.poi.AggregatePoi;
import com.sankuai.meituan.pai.util.DataConversionUtils;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

/**
 * 内嵌地图的基础Fragment，主要提供了地图及地图界面基础手势操作,扩展界面交互
 */
public class BaseMapFragment extends BaseLoginFragment implements View.OnClickListener, AMap.InfoWindowAdapter,
        AMap.OnCameraChangeListener, AMap.OnMapClickListener, AMap.OnMapLoadedListener, AMap.OnMarkerClickListener {

    public RelativeLayout searchMainLayout;
    /**
     * Created on the first call to addMarkerWithAnimation, then reused as the same animation
     * object for every point marker added afterwards.
     */
    public Animation fadeAnimation;
    public RelativeLayout imageBtnLayout;
    public RelativeLayout listBtnLayout;
    public LinearLayout searchLinearLayout;
    private ProgressBar loadingProgress;
    private ImageView centerMarker;
    private MTMapView mapView;
    //信息窗体VIEW的view
    private View infoWindow;
    /**
     * Holds the info panel's child views and is filled once in onCreateView; showPoiInfo does
     * nothing while this is null.
     */
    private BaseMapFragment.InfoWindowViews infoWindowViews = null;
    private ImageButton refreshButton;
    private ImageButton locationButton;
    private ImageButton zoomInButton;
    private ImageButton zoomOutButton;
    /**
     * Assigned in onCreateView and set back to null in onDestroyView; postCameraUpdate drops
     * updates while it is null.
     */
    private BaseMapFragment.CameraUpdateHandler cameraHandler;
    /**
     * mapLeft, mapTop, mapWidth and mapHeight are the map view's pixel bounds, taken on the first
     * pre-draw after each onStart; they stay 0 until then.
     */
    private int mapLeft = 0;
    private int mapTop = 0;
    private int mapWidth = 0;
    private int mapHeight = 0;
    /**
     * Every marker added through addMarkerWithAnimation or addCurrentLocationMarker is kept here
     * so clearMarkers can destroy it. Accuracy circles are not tracked and are removed only by the
     * map's own clear.
     */
    private List<Marker> markers = new LinkedList<Marker>();
    //被选中的Marker
    private Marker selectedMarker = null;

    /**
     * Inflates the layout, routes every button and the info panel to onClick, then sets up the map
     * and queues the first camera move. Only Error subclasses thrown during map setup are caught,
     * not Exceptions; in that case a toast is shown and no view is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_map, container, false);
        //创建地图更新的HANDLER
        cameraHandler = new BaseMapFragment.CameraUpdateHandler(this);
        //地图
        mapView = (MTMapView) rootView.findViewById(R.id.map_view);
        //加载圈
        loadingProgress = (ProgressBar) rootView.findViewById(R.id.progressBar);
        //中心Marker
        centerMarker = (ImageView) rootView.findViewById(R.id.image_centerMarker);
        //信息窗体VIEW的view
        infoWindow = rootView.findViewById(R.id.info_window);
        //信息窗体VIEW管理
        infoWindowViews = new BaseMapFragment.InfoWindowViews();
        infoWindowViews.setNameView((TextView) infoWindow.findViewById(R.id.text_name));
        infoWindowViews.setPriceView((TextView) infoWindow.findViewById(R.id.text_price));
        infoWindowViews.setTipsView((TextView) infoWindow.findViewById(R.id.text_tips));
        infoWindowViews.setOriginalPriceView((TextView) infoWindow.findViewById(R.id.text_original_price));
        // setFlags replaces the paint's whole flag set with the strike-through flag, so the
        // original price is drawn crossed out.
        infoWindowViews.getOriginalPriceView().getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        infoWindowViews.setDistanceView((TextView) infoWindow.findViewById(R.id.text_distance));
        infoWindowViews.setAddressView((TextView) infoWindow.findViewById(R.id.text_address));
        infoWindowViews.setArrowView((ImageView) infoWindow.findViewById(R.id.image_arrow));
        infoWindow.setOnClickListener(this);
        //当前位置
        locationButton = (ImageButton) rootView.findViewById(R.id.btn_location);
        locationButton.setOnClickListener(this);
        //刷新按钮
        refreshButton = (ImageButton) rootView.findViewById(R.id.btn_refresh);
        refreshButton.setOnClickListener(this);
        //放大按钮
        zoomInButton = (ImageButton) rootView.findViewById(R.id.btn_zoom_in);
        zoomInButton.setOnClickListener(this);
        //缩小按钮
        zoomOutButton = (ImageButton) rootView.findViewById(R.id.btn_zoom_out);
        zoomOutButton.setOnClickListener(this);
        //地图搜索按钮部分
        searchMainLayout = (RelativeLayout) rootView.findViewById(R.id.search_main_layout);
        imageBtnLayout = (RelativeLayout) rootView.findViewById(R.id.image_btn);
        listBtnLayout = (RelativeLayout) rootView.findViewById(R.id.list_btn);
        searchLinearLayout = (LinearLayout) rootView.findViewById(R.id.search_linear_layout);
        // Any Error raised from here on, including one from mapView.onCreate, ends the setup and
        // falls through to the catch.
        try {
            //地图初始化
            mapView.onCreate(savedInstanceState);
            // Disables the my-location layer, the built-in zoom controls, tilt and rotation.
            // moveCameraTo always builds positions with tilt 0 and bearing 0, and these settings
            // keep the user from changing either.
            mapView.getMap().setMyLocationEnabled(false);
            mapView.getMap().getUiSettings().setZoomControlsEnabled(false);
            mapView.getMap().getUiSettings().setTiltGesturesEnabled(false);
            mapView.getMap().getUiSettings().setRotateGesturesEnabled(false);
            mapView.getMap().getUiSettings().setScaleControlsEnabled(true);
            mapView.getMap().getUiSettings().setLogoPosition(1);
            // The fragment registers itself as the listener for camera changes, map load, marker
            // clicks and map clicks, so the overridable methods below receive those events.
            mapView.getMap().setOnCameraChangeListener(this);
            mapView.getMap().setOnMapLoadedListener(this);
            mapView.getMap().setOnMarkerClickListener(this);
            mapView.getMap().setOnMapClickListener(this);
            //指定到当前位置
            Location location = RealTimeLocation.getInstance(getActivity()).getLocation();
            LatLng initLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(initLatLng).zoom(17.0f).build());
            postCameraUpdate(update, false);
        } catch (Error e) {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.map_invalid, Toast.LENGTH_SHORT).show();
            }
            // A null root leaves the fragment with no view. mapView was already assigned before
            // the try block, so lifecycle methods that use it still find an object.
            rootView = null;
        }

        return rootView;
    }


    /**
     * 界面销毁时，销毁地图并释放地图更新的Handler
     */
    @Override
    public void onDestroyView() {
        // Pending camera messages are removed before the map is destroyed, so no delayed update
        // reaches a destroyed map. Errors from the destroy call are ignored. Setting the handler
        // to null afterwards makes any later postCameraUpdate call a no-op.
        super.onDestroyView();
        if (cameraHandler != null) {
            cameraHandler.removeCallbacksAndMessages(null);
        }
        try {
            mapView.onDestroy();
        } catch (Error e) {

        }
        cameraHandler = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        //得到界面的关键尺寸
        ViewTreeObserver vto = mapView.getViewTreeObserver();
        // The listener records the map's bounds on the first pre-draw and then removes itself, so
        // it runs once per onStart. Returning true lets that frame draw.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                mapLeft = mapView.getLeft();
                mapTop = mapView.getTop();
                mapWidth = mapView.getWidth();
                mapHeight = mapView.getHeight();
                // Posting the call puts checkUserProtocol after the current draw pass, when the
                // map's size is already known.
                mapView.post(new Runnable() {

                    @Override
                    public void run() {
                        checkUserProtocol();
                    }
                });
                mapView.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map view is told of each lifecycle step here and in the overrides below, as its SDK
        // requires.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Guarded because onCreateView assigns mapView only after inflation; the other lifecycle
        // forwards are not guarded.
        if (mapView != null) {
            mapView.onLowMemory();
        }
        if (getActivity() != null) {
            Toast.makeText(getActivity(), R.string.meituan_exit_notif, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 界面控件的点击事件
     *
     * @param view 控件
     */
    @Override
    public void onClick(View view) {
        // Zoom buttons also go through the debounced Handler with animation. Two taps within 200
        // ms replace each other, which gives a single zoom step instead of two.
        switch (view.getId()) {
            case R.id.btn_location:
                moveToMyLocation();
                break;
            case R.id.btn_refresh:
                onRefreshClick();
                break;
            case R.id.btn_zoom_in:
                CameraUpdate update = CameraUpdateFactory.zoomIn();
                postCameraUpdate(update, true);
                break;
            case R.id.btn_zoom_out:
                update = CameraUpdateFactory.zoomOut();
                postCameraUpdate(update, true);
                break;
            case R.id.info_window:
                onInfoWindowClick(view);
                break;
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {

    }

    /**
     * Runs once per onStart, after the first pre-draw has recorded the map size; it does nothing
     * here.
     */
    protected void checkUserProtocol() {

    }

    /**
     * 地图后的单击事件
     *
     * @param latLng 点击的位置坐标
     */
    @Override
    public void onMapClick(LatLng latLng) {
        // A click on empty map reverts the selected marker's icon. setMarkerSelected ignores null,
        // so a click with nothing selected is harmless.
        setMarkerSelected(selectedMarker, false);
        selectedMarker = null;
    }

    /**
     * Marker的点击事件，取消之前选中的Marker并选中当前Marker
     *
     * @param marker 被点击的Marker
     * @return 事件已处理
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // The old marker is reverted before the new one is stored and enlarged. Clicking the same
        // marker twice reverts it and then enlarges it again, so it stays selected. Returning true
        // consumes the click, so the SDK's default marker handling is skipped.
        setMarkerSelected(selectedMarker, false);
        selectedMarker = marker;
        setMarkerSelected(marker, true);
        return true;
    }

    /**
     * 信息窗体的点击事件
     */
    protected void onInfoWindowClick(View view) {

    }


    /**
     * 获取界面的信息窗体
     *
     * @param marker Marker对象
     * @return 信息窗体
     */
    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null from both adapter methods supplies no custom view; the point details are
        // shown in the separate infoWindow panel instead.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    /**
     * 地图加载完毕后的回调
     */
    @Override
    public void onMapLoaded() {

    }


    /**
     * 移动至当前位置
     */
    protected void moveToMyLocation() {
        // Keeps the current zoom level. moveCameraTo then replaces any zoom outside 4 to 20 with
        // 17.
        Location location = RealTimeLocation.getInstance(getActivity()).getLocation();
        moveToLatLngWithZoom(new LatLng(location.getLatitude(), location.getLongitude()), mapView.getMap().getCameraPosition().zoom);
    }

    /**
     * 刷新按钮的点击事件
     */
    protected void onRefreshClick() {

    }

    /**
     * 设置地图拖动是否能用
     *
     * @param enabled 是否可用
     */
    protected void setGesturesEnabled(boolean enabled) {
        try {
            // Errors from the map SDK are swallowed, so a failed toggle just leaves the gestures
            // as they were.
            mapView.getMap().getUiSettings().setAllGesturesEnabled(enabled);
        } catch (Error e) {

        }
    }

    /**
     * 计算当前位置的搜索半径等
     *
     * @return 当前位置的搜索半径
     */
    protected float getSearchRadius() {
        // Metres per pixel times the map's diagonal in pixels, plus 20 %. For a 1080 by 1920 map
        // the diagonal is about 2202.9 px; at 0.5 m per pixel this gives 0.5 × 2202.9 × 1.2 ≈
        // 1321.7 m. Before the first pre-draw both sizes are 0, so the result is 0.
        double ratio = 1.2;
        double radius = mapView.getMap().getScalePerPixel() * Math.sqrt(mapHeight * mapHeight + mapWidth * mapWidth) * ratio;
        return (float) radius;
    }

    /**
     * 得到地图的变化参数
     *
     * @return 地图参数
     */
    protected CameraPosition getCameraPosition() {
        return mapView.getMap().getCameraPosition();
    }

    protected boolean isMaxZoom() {
        // True only when the zoom is strictly above 19. Because changeZoom caps at 19, a zoom
        // reached through that method reads false here. Any exception, or a null position, also
        // gives false.
        boolean result = false;
        try {
            CameraPosition position = getCameraPosition();
            if (position != null && position.zoom > 19.0f) {
                result = true;
            }
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * 地图移动到特定位置，默认17的精度
     *
     * @param position 地图位置
     */
    protected void moveToLatLng(LatLng position) {
        // Like every move helper, this animates and goes through the 200 ms Handler delay.
        moveToLatLngWithZoom(position, 17.0f);
    }


    /**
     * 根据特定的增减方式修改地图放大参数
     *
     * @param position 地图位置
     * @param increase 修改方式，增大或减少
     */
    protected void changeZoom(LatLng position, boolean increase) {
        // Steps the zoom by one and clamps it to 1 to 19, for example 18.6 raised gives 19.6,
        // which becomes 19. moveCameraTo then applies its own 4 to 20 rule.
        float zoom = getCameraPosition().zoom;

        zoom = increase ? zoom + 1 : zoom - 1;
        zoom = zoom > 19.0f ? 19.0f : zoom;
        zoom = zoom < 1.0f ? 1.0f : zoom;

        moveToLatLngWithZoom(position, zoom);
    }

    /**
     * 地图移动到特定的位置，可设置地图精度参数
     *
     * @param position 地图位置
     * @param zoom     地图精度
     */
    protected void moveToLatLngWithZoom(LatLng position, float zoom) {
        // Always animated; moveCameraTo with false is the only way to jump without animation.
        moveCameraTo(position, zoom, true);
    }

    /**
     * 地图自动适配多个位置
     *
     * @param center    中心位置
     * @param positions 多个坐标位置
     */
    protected void fitToLatLngs(LatLng center, List<LatLng> positions) {
        // With no positions the map centres on center at zoom 17. With exactly one position it
        // centres on center, not on that position, at the current zoom. With two or more it fits
        // their bounds.
        if (positions == null || positions.isEmpty()) {
            moveToLatLng(center);
            return;
        }

        if (positions.size() > 1) {
            LatLngBounds.Builder b = new LatLngBounds.Builder();
            for (LatLng latLng : positions) {
                b.include(latLng);
            }

            // The padding is a tenth of the map width on each side, for example 108 px on a 1080
            // px wide map. It is 0 if the width has not been recorded yet.
            int margin = mapWidth / 10;
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(b.build(), margin);
            postCameraUpdate(cameraUpdate, true);
        } else {
            moveToLatLngWithZoom(center, getCameraPosition().zoom);
        }
    }

    /**
     * 指定地图的移动模式和地图位置信息
     *
     * @param latLng    移动位置
     * @param zoom      地图精度
     * @param animation 地图是否动画
     */
    protected void moveCameraTo(LatLng latLng, float zoom, boolean animation) {
        // A null target does nothing.
        if (latLng != null) {
            // Any zoom below 4 or above 20 is replaced by 17, for example 3.5 becomes 17 and 12
            // stays 12.
            float cZoom = zoom < 4.0f || zoom > 20.0f ? 17.0f : zoom;
            // Tilt and bearing are always 0 here, matching the disabled tilt and rotate gestures.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, cZoom, 0, 0));
            postCameraUpdate(cameraUpdate, animation);
        }
    }

    /**
     * 在信息窗体中显示地图点的信息
     *
     * @param poi     地图点
     * @param visible 箭头是否可见
     */
    protected void showPoiInfo(TaskPoi poi, boolean visible) {
        // Fills the info panel from one point; it does not change the panel's visibility, which
        // setInfoWindowVisible controls.
        if (poi == null) {
            return;
        }

        if (infoWindowViews == null) {
            return;
        }

        // Without a price item, price, original price and tip all stay empty or zero. The price
        // line is then blank, the tip is hidden and the original price is hidden.
        int price = 0;
        int originalPrice = 0;
        PriceItem priceItem = poi.getPriceItem();
        String tip = null;
        if (priceItem != null) {
            price = priceItem.getPrice();
            if (priceItem.isHasOriginalPrice()) {
                originalPrice = priceItem.getOriginalPrice();
            }
            tip = priceItem.getTip();
        }

        // The point is stored as the panel's tag, so onInfoWindowClick can read it back from the
        // clicked view.
        infoWindow.setTag(poi);
        setTextSafe(infoWindowViews.getNameView(), poi.getPointName());
        setTextSafe(infoWindowViews.getPriceView(), price > 0 ? poi.getPriceRange() : "");
        // A tip takes priority over the original price, and the two are never visible together.
        // With no tip, the original price appears only when it is above 0.
        if (TextUtils.isEmpty(tip)) {
            setViewVisibility(infoWindowViews.getTipsView(), View.GONE);

            if (originalPrice > 0) {
                setTextSafe(infoWindowViews.getOriginalPriceView(), DataConversionUtils.getFormatPrice(originalPrice) + "元");
                setViewVisibility(infoWindowViews.getOriginalPriceView(), View.VISIBLE);
            } else {
                setViewVisibility(infoWindowViews.getOriginalPriceView(), View.GONE);
            }
        } else {
            setViewVisibility(infoWindowViews.getTipsView(), View.VISIBLE);
            setTextSafe(infoWindowViews.getTipsView(), tip);
            setViewVisibility(infoWindowViews.getOriginalPriceView(), View.GONE);
        }

        // 距离
        double distance = 0;
        Location location = RealTimeLocation.getInstance(getActivity()).getLocation();
        if (location != null) {
            distance = calcDistance(location.getLatitude(), location.getLongitude(), poi.getLatitudeValue(), poi.getLongitudeValue());
        }
        String text = "";
        // Distances under 1000 are shown in metres, for example "850.0m". 1000 and above are shown in
        // kilometres, for example 1530 becomes DataConversionUtils.getFormatPrice(1.53f) + "km".
        if (distance > 0 && distance < 1000) {
            text = distance + "m";
        } else if (distance >= 1000) {
            text = DataConversionUtils.getFormatPrice((float) distance / 1000.0f) + "km";
        }

        setTextSafe(infoWindowViews.getDistanceView(), text);
        setTextSafe(infoWindowViews.getAddressView(), poi.getAddress());
        // INVISIBLE rather than GONE keeps the arrow's space, so the panel's layout does not
        // shift.
        setViewVisibility(infoWindowViews.getArrowView(), visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 地图信息窗体是否显示
     *
     * @param visible 信息窗体是否显示
     */
    protected void setInfoWindowVisible(boolean visible) {
        // GONE removes the panel from the layout; it is not just hidden in place.
        int viz = visible ? View.VISIBLE : View.GONE;
        setViewVisibility(infoWindow, viz);
    }

    /**
     * 刷新按钮否显示
     *
     * @param visible 刷新按钮是否显示
     */
    protected void setRefreshVisible(boolean visible) {
        int viz = visible ? View.VISIBLE : View.GONE;
        setViewVisibility(refreshButton, viz);
    }

    /**
     * 重新定位按钮否显示
     *
     * @param visible 定位按钮是否显示
     */
    protected void setLocationVisible(boolean visible) {
        int viz = visible ? View.VISIBLE : View.GONE;
        setViewVisibility(locationButton, viz);
    }

    /**
     * 加载进度是否显示
     *
     * @param visible 加载进度是否显示
     */
    protected void setProgressVisible(boolean visible) {
        int viz = visible ? View.VISIBLE : View.GONE;
        setViewVisibility(loadingProgress, viz);
    }

    /**
     * 设置缩放按钮否显示
     *
     * @param visible 缩放按钮是否显示
     */
    protected void setZoomVisible(boolean visible) {
        // Shows or hides both zoom buttons together.
        setZoomInVisible(visible);
        setZoomOutVisible(visible);
    }

    /**
     * 设置放大按钮否显示
     *
     * @param visible 放大按钮是否显示
     */
    protected void setZoomInVisible(boolean visible) {
        int viz = visible ? View.VISIBLE : View.GONE;
        setViewVisibility(zoomInButton, viz);
    }

    /**
     * 设置缩小按钮否显示
     *
     * @param visible 缩小按钮是否显示
     */
    protected void setZoomOutVisible(boolean visible) {
        int viz = visible ? View.VISIBLE : View.GONE;
        setViewVisibility(zoomOutButton, viz);
    }

    /**
     * 将地图点转换为坐标
     *
     * @param poi 地图点
     */
    protected LatLng toLatLng(TaskPoi poi) {
        // Null in, null out; callers such as createMarkerOptions treat a null position as
        // producing no marker.
        return poi == null ? null : new LatLng(poi.getLatitudeValue(), poi.getLongitudeValue());
    }

    /**
     * 在地图上添加地图点的Marker
     *
     * @param poi 地图点
     */
    protected void addPoiMarker(TaskPoi poi) {
        // Nothing is added without a point or a map, or when createPoiMarkerOptions gives null.
        if (poi == null || mapView == null || mapView.getMap() == null) {
            return;
        }
        MarkerOptions options = createPoiMarkerOptions(poi);
        if (options != null) {
            addMarkerWithAnimation(options, poi);
        }
    }

    /**
     * An AggregatePoi of type 1, and any plain TaskPoi, gets the tag-based pin. Type 0 gets its
     * point name drawn as the icon from the aggregation layout. Any other type, or type 0 without
     * an activity, gives null.
     */
    private MarkerOptions createPoiMarkerOptions(TaskPoi poi) {
        LatLng position = toLatLng(poi);

        if (poi instanceof AggregatePoi) {
            AggregatePoi ap = (AggregatePoi) poi;
            if (ap.getType() == 1) {
                return createMarkerOptions(position, getMarkerIconRes(poi));
            } else if (ap.getType() == 0) {
                if (getActivity() == null) {
                    return null;
                }
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                TextView view = (TextView) inflater.inflate(R.layout.poi_aggregation_point, null);
                view.setText(poi.getPointName());
                return new MarkerOptions().position(position)
                        .icon(BitmapDescriptorFactory.fromView(view));
            } else {
                return null;
            }
        } else {
            return createMarkerOptions(position, getMarkerIconRes(poi));
        }
    }

    private void addMarkerWithAnimation(MarkerOptions mo, TaskPoi poi) {
        // The point is attached to the marker so setMarkerSelected can rebuild its icon. The
        // marker is recorded for clearMarkers, then fades in from transparent to opaque over 300
        // ms.
        Marker marker = mapView.getMap().addMarker(mo);
        marker.setObject(poi);
        markers.add(marker);
        if (fadeAnimation == null) {
            fadeAnimation = new AlphaAnimation(0, 1);
            fadeAnimation.setInterpolator(new LinearInterpolator());
            fadeAnimation.setDuration(300L);
        }
        marker.setAnimation(fadeAnimation);
        marker.startAnimation();
    }


    /**
     * 通过地图点和控件的ID，生成一个Marker的配制
     *
     * @param position 地图点
     * @param drawable 对应的控件ID
     */
    protected MarkerOptions createMarkerOptions(LatLng position, int drawable) {
        // A null position gives null. The drawable is rendered through a blank View to make the
        // icon, with the SDK's default marker used if that fails. The anchor at the bottom centre
        // puts the pin's tip on the position.
        if (position == null) {
            return null;
        }
        View view = new View(getActivity());
        view.setBackgroundResource(drawable);
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(view);
        if (bitmapDescriptor == null) {
            bitmapDescriptor = BitmapDescriptorFactory.defaultMarker();
        }
        MarkerOptions mo = new MarkerOptions();
        mo.position(position)
                .icon(bitmapDescriptor).anchor(0.5f, 1f);
        return mo;
    }


    protected void showLocation(Location location) {
        if (location != null) {
            // The location's accuracy, in metres, becomes the radius of the circle drawn around
            // it.
            showLocationMarker(new LatLng(location.getLatitude(), location.getLongitude()), location.getAccuracy());
        }
    }

    protected void showLocationMarker(LatLng position, float accuracy) {
        // Without a position or an attached activity, neither the marker nor the circle is drawn.
        if (position == null || getActivity() == null) {
            return;
        }
        addCurrentLocationMarker(position);
        addAccuracyCircle(position, accuracy);
    }

    /**
     * Centred on the position rather than anchored at the bottom. It carries no object, so
     * setMarkerSelected never changes its icon.
     */
    private void addCurrentLocationMarker(LatLng position) {
        View view = new View(getActivity());
        int drawable = R.drawable.ic_map_current_location;
        view.setBackgroundResource(drawable);
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(view);
        MarkerOptions mo = new MarkerOptions();
        mo.position(position)
                .icon(bitmapDescriptor).anchor(0.5f, 0.5f);
        Marker marker = mapView.getMap().addMarker(mo);
        markers.add(marker);
    }

    private void addAccuracyCircle(LatLng position, float accuracy) {
        if (position == null) {
            return;
        }
        // A light blue fill with alpha 41 of 255, about 16 % opaque.
        int fillColor = Color.argb(41, 24, 180, 237);
        drawCircle(position, accuracy, fillColor);
    }

    private void drawCircle(LatLng position, float radius, int fillColor) {
        // A radius of 0 or less, for example an unknown accuracy, draws nothing.
        if (position == null || radius <= 0) {
            return;
        }

        CircleOptions circleOptions = new CircleOptions();
        circleOptions.center(position);
        circleOptions.radius(radius);
        circleOptions.strokeWidth(0.0f);
        circleOptions.fillColor(fillColor);
        // The circle is not kept in markers, so only mapView.getMap().clear() in clearMarkers
        // removes it.
        mapView.getMap().addCircle(circleOptions);
    }


    protected void clearMarkers() {
        // Each tracked marker is destroyed and the list is emptied, then the selection is reset.
        // The final map clear also removes circles and anything added outside this class.
        for (Marker marker : markers) {
            if (marker != null) {
                marker.destroy();
            }
        }
        markers.clear();
        selectedMarker = null;
        mapView.getMap().clear();
    }

    /**
     * 根据地图点，得到对应的Marker图标
     *
     * @param poi 地图点
     */
    protected int getMarkerIconRes(TaskPoi poi) {
        // Always the normal, unselected icon; setMarkerSelected asks for the bigger one.
        return getMarkerIcon(poi, false);
    }

    /**
     * 根据地图点和当前的点击状态，得到对应的Marker图标，包括被点击和正常两种模式
     *
     * @param poi        地图点
     * @param isSelected 是否被点击
     */
    protected int getMarkerIcon(TaskPoi poi, boolean isSelected) {
        int code = 0;
        // Only the first tag decides the icon. A missing point, an empty or null list, or a null
        // first tag leaves the code at 0, which maps to the default icon.
        if (poi != null) {
            List<ZbTaskTagVo> tagList = poi.getTags();
            if (tagList != null && !tagList.isEmpty()) {
                ZbTaskTagVo tagVo = tagList.get(0);
                code = tagVo == null ? code : tagVo.getCode();
            }
        }
        return getMarkerDrawable(code, isSelected);
    }

    /**
     * 得到地图点的Marker的ID
     *
     * @param code        地图点的标识位
     * @param markerClass 是否使用被选中时的大图标
     * @return 对应的控件ID
     */
    protected int getMarkerDrawable(int code, boolean markerClass) {
        int iconRes;
        // The selected set has no case for 6 or 100. For example, code 6 gives the menu icon
        // unselected but the default bigger icon when selected.
        if (markerClass) {
            switch (code) {
                case 3:
                    iconRes = R.drawable.ic_map_marker_high_bigger;
                    break;
                case 2:
                    iconRes = R.drawable.ic_map_marker_new_bigger;
                    break;
                case 5:
                    iconRes = R.drawable.ic_map_marker_shop_bigger;
                    break;
                case 4:
                    iconRes = R.drawable.ic_map_marker_urgent_bigger;
                    break;
                case 1:
                    iconRes = R.drawable.ic_map_marker_phone_bigger;
                    break;
                default:
                    iconRes = R.drawable.ic_map_marker_default_bigger;
                    break;
            }

        } else {
            switch (code) {
                case 3:
                    iconRes = R.drawable.ic_map_marker_high;
                    break;
                case 2:
                    iconRes = R.drawable.ic_map_marker_new;
                    break;
                case 6:
                    iconRes = R.drawable.ic_map_marker_menu;
                    break;
                case 5:
                    iconRes = R.drawable.ic_map_marker_shop;
                    break;
                case 4:
                    iconRes = R.drawable.ic_map_marker_urgent;
                    break;
                case 1:
                    iconRes = R.drawable.ic_map_marker_phone;
                    break;
                case 100:
                    iconRes = R.drawable.ic_map_marker_create_poi;
                    break;
                default:
                    iconRes = R.drawable.ic_map_marker_default;
                    break;
            }
        }
        return iconRes;
    }

    /**
     * 调用地图更新的HANDLER
     *
     * @param update    地图更新的参数
     * @param animation 动画移动参数
     */
    private void postCameraUpdate(CameraUpdate update, boolean animation) {
        // Updates are dropped when null or after onDestroyView has cleared the handler.
        if (update == null || cameraHandler == null) {
            return;
        }
        cameraHandler.postCameraUpdate(update, animation);
    }

    /**
     * 更新地图的显示模式
     *
     * @param update    地图更新的参数
     * @param animation 动画移动参数
     */
    private void applyCameraUpdate(CameraUpdate update, boolean animation) {
        // Runs from the Handler's handleMessage. An Error from the SDK is shown as a toast and the
        // camera stays where it was.
        if (update != null) {
            try {
                if (animation) {
                    mapView.getMap().animateCamera(update);
                } else {
                    mapView.getMap().moveCamera(update);
                }
            } catch (Error e) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.map_invalid, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 安全的设置TEXTVIEW的字符串，默认为空字符
     *
     * @param view TEXTVIEW的对象
     * @param text 显示字符
     */
    private void setTextSafe(TextView view, String text) {
        // Null text becomes an empty string, so the previous content is cleared rather than kept.
        if (view != null) {
            if (text == null) {
                text = "";
            }
            view.setText(text);
        }
    }

    private void setViewVisibility(View view, int visibility) {
        if (view != null) {
            // Values other than VISIBLE, INVISIBLE and GONE are ignored, and so is a null view.
            if (visibility == View.VISIBLE ||
                    View.INVISIBLE == visibility ||
                    View.GONE == visibility) {
                view.setVisibility(visibility);

            }
        }
    }

    /**
     * 根据选中状态更新Marker的图标
     *
     * @param marker     Maker
     * @param isSelected 是否选中
     */
    private void setMarkerSelected(Marker marker, boolean isSelected) {
        // Only markers carrying a TaskPoi can change icon, which excludes the location marker.
        // Aggregate type 0 markers keep their text icon. A new icon is rendered for the point's
        // tag in the requested state.
        if (marker == null || !(marker.getObject() instanceof TaskPoi) ||
                getActivity() == null) {
            return;
        }
        TaskPoi poi = (TaskPoi) marker.getObject();
        if (poi instanceof AggregatePoi && ((AggregatePoi) poi).getType() == 0) {
            return;
        }
        View view = new View(getActivity());
        view.setBackgroundResource(getMarkerIcon(poi, isSelected));
        marker.setIcon(BitmapDescriptorFactory.fromView(view));
    }

    /**
     * Haversine great-circle distance in metres on a sphere of radius 6378137 m. For example,
     * 0.001° of latitude is about 1.745e-5 rad, and 1.745e-5 × 6378137 gives about 111.3 m.
     */
    private double calcDistance(double lat1, double lon1, double lat2, double lon2) {

        double radlat1 = toRadians(lat1);//先将角度换算为弧度
        double radlat2 = toRadians(lat2);

        double a = radlat1 - radlat2;//纬度差
        double b = toRadians(lon1) - toRadians(lon2);


        double distance = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) +    //半正矢公式
                Math.cos(radlat1) * Math.cos(radlat2) * Math.pow(Math.sin(b / 2), 2)));


        distance = distance * 6378137.0;

        distance = Math.round(distance * 10000) / 10000;

        return distance;
    }

    private static double toRadians(double degree) {
        return degree * Math.PI / (double) 180.0F;
    }

    /**
     * Plain holder for the info panel's child views; it is filled once in onCreateView and read by
     * showPoiInfo.
     */
    private static class InfoWindowViews {
        private TextView nameView;
        private TextView priceView;
        private TextView tipsView;
        private TextView originalPriceView;
        private TextView distanceView;
        private TextView addressView;
        private ImageView arrowView;

        public TextView getAddressView() {
            return addressView;
        }

        public void setAddressView(TextView addressView) {
            this.addressView = addressView;
        }

        public TextView getDistanceView() {
            return distanceView;
        }

        public void setDistanceView(TextView distanceView) {
            this.distanceView = distanceView;
        }

        public TextView getOriginalPriceView() {
            return originalPriceView;
        }

        public void setOriginalPriceView(TextView originalPriceView) {
            this.originalPriceView = originalPriceView;
        }

        public TextView getPriceView() {
            return priceView;
        }

        public void setPriceView(TextView priceView) {
            this.priceView = priceView;
        }

        public TextView getNameView() {
            return nameView;
        }

        public void setNameView(TextView nameView) {
            this.nameView = nameView;
        }

        public ImageView getArrowView() {
            return arrowView;
        }

        public void setArrowView(ImageView arrowView) {
            this.arrowView = arrowView;
        }

        public TextView getTipsView() {
            return tipsView;
        }

        public void setTipsView(TextView tipsView) {
            this.tipsView = tipsView;
        }
    }

    /**
     * 设置地图的Hander实现
     */
    private static class CameraUpdateHandler extends Handler {
        private static final int ACTION_MOVE_CAMERA = 1;
        private WeakReference<BaseMapFragment> fragmentRef;

        public CameraUpdateHandler(
                BaseMapFragment fragment) {
            fragmentRef = new WeakReference<BaseMapFragment>(fragment);
        }

        /**
         * 传递设置地图的参数
         *
         * @param msg 地图更新的参数
         */
        @Override
        public void handleMessage(Message msg) {
            // Only ACTION_MOVE_CAMERA messages carrying a CameraUpdate are applied; arg1 set to 1
            // means animate. If the fragment has been collected, the update is dropped.
            switch (msg.what) {
                case ACTION_MOVE_CAMERA:
                    CameraUpdate update = null;
                    boolean animation = false;
                    if (msg.obj instanceof CameraUpdate) {
                        update = (CameraUpdate) msg.obj;
                        animation = msg.arg1 == 1;
                        BaseMapFragment fragment = fragmentRef.get();
                        if (fragment != null) {
                            fragment.applyCameraUpdate(update, animation);
                        }

                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Removing the queued move before sending keeps at most one pending update. For example,
         * updates posted at 0 ms and 100 ms leave only the second, which is applied at about 300
         * ms.
         */
        public void postCameraUpdate(CameraUpdate update, boolean animation) {
            // Message.obtain takes a message from the system pool instead of allocating a new one.
            Message msg = Message.obtain();
            msg.what = ACTION_MOVE_CAMERA;
            msg.obj = update;
            msg.arg1 = animation ? 1 : 0;
            removeMessages(ACTION_MOVE_CAMERA);
            sendMessageDelayed(msg, 200L);
        }
    }
}
