/*
 * Hosts one provider map view inside a FrameLayout. Each constructor picks an IMapAdapter
 * (DynamicMapAdapter unless a map type is given), adds its inner View as the only child and keeps
 * its IMapView. Lifecycle calls go to that IMapView, and onCreate, onResume and setMapType store
 * the adapter's type in MapTypeUtils. setMapType swaps the adapter and inner view at run time, and
 * getMap and getUiSettings read whichever is current.
 */
package com.sankuai.meituan.mapsdk.maps;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.sankuai.meituan.mapsdk.mapcore.utils.LogUtil;
import com.sankuai.meituan.mapsdk.maps.interfaces.IMapAdapter;
import com.sankuai.meituan.mapsdk.maps.interfaces.IMapView;
import com.sankuai.meituan.mapsdk.maps.model.MapViewOptions;
import com.sankuai.meituan.mapsdk.maps.model.Marker;
import com.sankuai.meituan.mapsdk.maps.model.Platform;

import java.util.List;

/**
 * 地图View类
 */
public class MapView extends FrameLayout {

    /**
     * Replaced by setMapType. getMap and the lifecycle methods use whichever adapter is current.
     */
    protected IMapAdapter mapAdapter;
    private IMapView mapView;
    private OnMapTouchListener mapTouchListener;
    /**
     * 地图类型
     */
    private int mapType;
    private Context context;
    /**
     * Only the three-argument constructor stores this. setMapType reuses it so that a rebuilt
     * inner view gets the same XML attributes and layout params.
     */
    private AttributeSet attributeSet;
    private int defStyleAttr;
    private String mapKey;

    public MapView(@NonNull Context context) {
        super(context);
        this.context = context;
        initMapView();
    }

    /**
     * A map view of the given map type. The platform that shows it changes nothing in the engine.
     */
    public MapView(@NonNull Context context, int mapType, Platform platform) {
        super(context);
        // Must be set before reportPageView, which reads this field rather than getContext().
        this.context = context;
        reportPageView();
        // Unlike the other constructors, this one skips DynamicMapAdapter and fixes the provider
        // to mapType.
        mapAdapter = new SpecialMapAdapter(mapType);
        View inner = mapAdapter.getInnerMapView(getContext());
        this.mapView = mapAdapter.getMapView();
        addView(inner);
    }

    public MapView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initMapViewWithAttributes(attrs, 0);
    }

    public MapView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.attributeSet = attrs;
        this.defStyleAttr = defStyleAttr;
        initMapViewWithAttributes(attrs, defStyleAttr);
    }

    private void initMapViewWithAttributes(AttributeSet attrs, int defStyleAttr) {
        reportPageView();

        // A failing DynamicMapAdapter constructor is only logged here. The null check below then
        // turns the failure into IllegalArgumentException.
        try {
            if (null == mapAdapter) {
                mapAdapter = new DynamicMapAdapter();
            }
        } catch (Exception e) {
            LogUtil.warn(e.getMessage());
        }
        if (null != mapAdapter) {
            View mapView = mapAdapter.getInnerMapView(getContext(), attrs, defStyleAttr);
            this.mapView = mapAdapter.getMapView();
            // Clears any earlier child so the inner map view is the only one. generateLayoutParams
            // turns the XML attributes into its layout params.
            removeAllViews();
            addView(mapView, generateLayoutParams(attrs));
        } else {
            throw new IllegalArgumentException("MapView的adapter不能为空，请设置adapter");
        }
    }

    private void initMapView() {
        reportPageView();

        try {
            if (null == mapAdapter) {
                mapAdapter = new DynamicMapAdapter();
            }
        } catch (Exception e) {
            LogUtil.warn(e.getMessage());
        }
        if (null != mapAdapter) {
            View mapView = mapAdapter.getInnerMapView(getContext());
            this.mapView = mapAdapter.getMapView();
            removeAllViews();
            addView(mapView);
        } else {
            throw new IllegalArgumentException("MapView的adapter不能为空，请设置adapter");
        }
    }

    private void reportPageView() {
        String pageKey = AppUtil.generatePageInfoKey(context);
        // Each constructor calls this once, and setMapType does not, so one page view is written
        // per constructed MapView.
        Statistics.getChannel("ditu").writeModelView(pageKey, "b_xqchgrmj", null, "c_nbhfp6gy");
    }

    public void onResume() {
        mapView.onResume();
        // Runs after the inner view resumes. With several map views, the type in MapTypeUtils is
        // that of the one resumed last.
        MapTypeUtils.setMapType(mapAdapter.getMapType());
    }

    public void onCreate(Bundle savedInstanceState) {
        mapView.onCreate(savedInstanceState);
        MapTypeUtils.setMapType(mapAdapter.getMapType());
    }

    public void onStart() {
        mapView.onStart();
    }

    public void onSaveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
    }

    public void onPause() {
        mapView.onPause();
    }

    public void onStop() {
        mapView.onStop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The listener sees every event before the children do and cannot consume it; dispatch
        // always continues.
        if (mapTouchListener != null) {
            mapTouchListener.onMapTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void onDestroy() {
        mapView.onDestroy();
    }

    public void onLowMemory() {
        mapView.onLowMemory();
    }

    public MTMap getMap() {
        return getMapAdapter().getMap();
    }

    /**
     * 返回地图适配器
     *
     * @return
     */
    public IMapAdapter getMapAdapter() {
        return mapAdapter;
    }

    /**
     * Returns whatever getMarkers gives for the whole map; no filtering by what is on screen
     * happens here.
     */
    public List<Marker> getMapScreenMarkers() {
        return getMap().getMarkers();
    }

    public UiSettings getUiSettings() {
        return mapView.getUiSettings();
    }

    /**
     * 设置地图类型
     *
     * @param mapType
     */
    public void setMapType(int mapType) {
        // The old inner view gets onDestroy before it is removed, and it is not touched
        // afterwards.
        this.mapView.onDestroy();
        mapAdapter = new SpecialMapAdapter(mapType);
        View mapView;
        LayoutParams params = null;
        if (null != attributeSet) {
            mapView = mapAdapter.getInnerMapView(getContext(), attributeSet, defStyleAttr);
            params = generateLayoutParams(attributeSet);
        } else {
            mapView = mapAdapter.getInnerMapView(getContext());
        }
        this.mapView = mapAdapter.getMapView();
        removeAllViews();
        if (null != params) {
            addView(mapView, params);
        } else {
            addView(mapView);
        }
        // Only onCreate is replayed, with no saved state. If the host is already started, onStart
        // and onResume of the new view are left to the caller.
        this.mapView.onCreate(null);
        MapTypeUtils.setMapType(mapAdapter.getMapType());
    }

    /**
     * 地图触摸事件
     *
     * @param mapTouchListener
     */
    public void setOnMapTouchListener(OnMapTouchListener mapTouchListener) {
        this.mapTouchListener = mapTouchListener;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Passes the visibility to the inner IMapView as well as to the frame.
        mapView.setVisibility(visibility);
    }

    /**
     * 地图触摸监听接口
     */
    public interface OnMapTouchListener {
        void onMapTouch(MotionEvent event);
    }


    /**
     * The key the map engine is used under.
     */
    public void setMapKey(String mapKey) {
        this.mapKey = mapKey;
    }

    public String getMapKey() {
        return mapKey;
    }

    /**
     * Applies the options to the map: its traffic layer takes their traffic style. Null options
     * change nothing.
     */
    public void setMapViewOptions(MapViewOptions options) {
        if (options != null && getMap() != null) {
            getMap().setTrafficStyle(options.getTrafficStyle());
        }
    }
}
