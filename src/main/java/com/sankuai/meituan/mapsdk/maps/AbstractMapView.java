/*
 * Wraps a map engine's inner view in a FrameLayout and passes the host's lifecycle calls, from
 * onCreate to onDestroy, on to that engine's IMapView. At construction a DynamicMapAdapter makes
 * the inner view, and setMapType replaces it with a SpecialMapAdapter of the chosen type.
 * onCreate, onResume and setMapType store the adapter's map type in MapTypeUtils, which
 * CameraUpdateFactory reads when it turns camera updates into engine updates. The host must
 * forward its lifecycle in order, starting with onCreate, for the engine to be set up.
 */
package com.sankuai.meituan.mapsdk.maps;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.sankuai.meituan.mapsdk.maps.interfaces.IMapAdapter;
import com.sankuai.meituan.mapsdk.maps.interfaces.IMapView;
import com.sankuai.meituan.mapsdk.maps.interfaces.MapTouchListener;
import com.sankuai.meituan.mapsdk.maps.interfaces.OnReusedMapFirstRenderFinishListener;
import com.sankuai.meituan.mapsdk.maps.model.EngineMode;
import com.sankuai.meituan.mapsdk.maps.model.MapViewOptions;
import com.sankuai.meituan.mapsdk.maps.model.Platform;

import java.util.HashSet;
import java.util.Set;

/**
 * A map view that holds the inner view of the map type in use (like MapView), made for a render type and
 * the platform that shows it.
 */
public abstract class AbstractMapView extends FrameLayout {

    private final int renderType;
    private final Platform platform;
    private final String defaultPoi;
    private final String defaultMid;
    private IMapAdapter mapAdapter;
    private IMapView mapView;
    private MapTouchListener mapTouchListener;
    private String mapKey;
    private OnReusedMapFirstRenderFinishListener reusedMapFirstRenderFinishListener;
    /**
     * Tags seen by every view in the process. The first use of a tag adds it and reports no reuse,
     * and each later REUSE use of that tag marks the engine as reused; entries are never removed.
     */
    private static final Set<String> REUSE_ENGINE_TAGS = new HashSet<>();

    public AbstractMapView(@NonNull Context context) {
        this(context, 0);
    }

    public AbstractMapView(@NonNull Context context, int renderType) {
        this(context, renderType, Platform.NATIVE);
    }

    public AbstractMapView(@NonNull Context context, int renderType, Platform platform) {
        this(context, renderType, platform, null);
    }

    public AbstractMapView(@NonNull Context context, int renderType, Platform platform, String defaultPoi) {
        this(context, renderType, platform, defaultPoi, null);
    }

    public AbstractMapView(@NonNull Context context, int renderType, Platform platform, String defaultPoi,
                           String defaultMid) {
        super(context);
        this.renderType = renderType;
        this.platform = platform;
        this.defaultPoi = defaultPoi;
        this.defaultMid = defaultMid;
        // Views made in code have no attributes, so the inner view is made without them.
        initMapView(null, 0);
    }

    public AbstractMapView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractMapView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Views inflated from a layout always get render type 0 and the native platform.
        this.renderType = 0;
        this.platform = Platform.NATIVE;
        this.defaultPoi = null;
        this.defaultMid = null;
        initMapView(attrs, defStyleAttr);
    }

    private void initMapView(AttributeSet attrs, int defStyleAttr) {
        mapAdapter = new DynamicMapAdapter();
        View inner = attrs == null ? mapAdapter.getInnerMapView(getContext())
                : mapAdapter.getInnerMapView(getContext(), attrs, defStyleAttr);
        // Taken after getInnerMapView, because the adapter only has its engine once the inner view
        // has been asked for.
        mapView = mapAdapter.getMapView();
        // Clearing first keeps exactly one inner view in the wrapper, filling it.
        removeAllViews();
        addView(inner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The render type of this kind of view.
     */
    protected int getMapRenderType() {
        return renderType;
    }

    public Platform getPlatform() {
        return platform;
    }

    public MTMap getMap() {
        return mapAdapter.getMap();
    }

    public IMapAdapter getMapAdapter() {
        return mapAdapter;
    }

    public UiSettings getUiSettings() {
        return mapView.getUiSettings();
    }

    public void setOnMapTouchListener(MapTouchListener listener) {
        this.mapTouchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mapTouchListener != null) {
            // The listener sees every touch before the children do but cannot consume it, since
            // the event still goes through the normal dispatch.
            mapTouchListener.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void onCreate(Bundle savedInstanceState) {
        mapView.onCreate(savedInstanceState);
        // Camera updates applied after this point are turned into updates for this view's engine.
        MapTypeUtils.setMapType(mapAdapter.getMapType());
    }

    public void onStart() {
        mapView.onStart();
    }

    public void onResume() {
        mapView.onResume();
        // Stored again on resume, because another map view of a different type can have
        // overwritten the shared type while this one was in the background.
        MapTypeUtils.setMapType(mapAdapter.getMapType());
        // A reused engine has its frame at hand: it is drawn as the view comes back.
        if (reusedMapFirstRenderFinishListener != null && getMap() != null && getMap().isReusingEngine()) {
            reusedMapFirstRenderFinishListener.onReusedMapFirstRenderFinish();
        }
    }

    public void onPause() {
        mapView.onPause();
    }

    public void onStop() {
        mapView.onStop();
    }

    public void onSaveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
    }

    public void onDestroy() {
        mapView.onDestroy();
        // getMap is null when the adapter has no engine, so onMapDestroyed only runs for a map
        // that was made, after its inner view is torn down.
        if (getMap() != null) {
            getMap().onMapDestroyed();
        }
    }

    public void onLowMemory() {
        mapView.onLowMemory();
    }

    /**
     * Replaces the inner view by one of the given map type, as MapView.setMapType does.
     */
    public void setMapType(int mapType) {
        // The old engine is torn down before the new adapter is made, so two engines never share
        // the wrapper.
        mapView.onDestroy();
        if (getMap() != null) {
            getMap().onMapDestroyed();
        }
        mapAdapter = new SpecialMapAdapter(mapType);
        View inner = mapAdapter.getInnerMapView(getContext());
        mapView = mapAdapter.getMapView();
        removeAllViews();
        addView(inner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The new view is created with no saved state, and onStart and onResume are not replayed
        // here, so it starts fresh whatever the host's current lifecycle state.
        mapView.onCreate(null);
        MapTypeUtils.setMapType(mapAdapter.getMapType());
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
        // Options given before the map exists change nothing.
        if (options != null && getMap() != null) {
            getMap().setTrafficStyle(options.getTrafficStyle());
            if (options.getCameraPosition() != null) {
                getMap().moveCamera(CameraUpdateFactory.newCameraPosition(options.getCameraPosition()));
            }
            // An engine is reused when an earlier view was made with the same tag.
            String tag = options.getReuseEngineTag();
            // Example: two views with EngineMode.REUSE and tag "a". For the first, add returns
            // true, so reusing is false; for the second, add returns false, so reusing is true. An
            // empty tag or another mode gives false and does not add the tag.
            getMap().setReusingEngine(options.getEngineMode() == EngineMode.REUSE && !TextUtils.isEmpty(tag)
                    && !REUSE_ENGINE_TAGS.add(tag));
        }
    }

    /**
     * The map type of the engine in use (MapsInitializer's numbering).
     */
    public int getMapType() {
        return mapAdapter.getMapType();
    }

    public void setOnReusedMapFirstRenderFinishListener(OnReusedMapFirstRenderFinishListener listener) {
        this.reusedMapFirstRenderFinishListener = listener;
    }
}
