/*
 * Hosts a map engine view inside a FrameLayout and turns JSON commands from a script-side
 * MapContext into calls on the engine's MTMap, answering each command with onSuccess or onError
 * (code 1201 for most failures). The engine renders in one of two ways: as a TextureMapView added
 * as a child, or as a MapRenderLayer drawn into an external Surface supplied through the
 * same-layer interface. Configuration setters must run before onCreateView, because that is where
 * the view and its options are built. The engine itself is created once, in initViewInPage, as
 * soon as a texture view or a surface exists; an updateMapParams call that arrives earlier is
 * parked in delayRunnable and replayed there. Map callbacks are built per mapId in initListener
 * and forwarded to the OnEventListener as named UI events. Overlay registries (markers, lines,
 * circles and so on) are shared with the converter classes, and detaching from the window posts
 * the full teardown to the main thread.
 */
package com.meituan.msi.lib.map.view.map;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.LruCache;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meituan.msi.api.location.MsiLocation;
import com.meituan.msi.lib.map.api.MapContext;
import com.meituan.msi.lib.map.api.interfaces.EmbedSurface;
import com.meituan.msi.lib.map.location.LocationStyleHelper;
import com.meituan.msi.lib.map.location.MsiMapLocationManager;
import com.meituan.msi.lib.map.utils.ColorUtils;
import com.meituan.msi.lib.map.utils.ExtLocationHandler;
import com.meituan.msi.lib.map.utils.ImageUtils;
import com.meituan.msi.lib.map.utils.MapJsonUtils;
import com.meituan.msi.lib.map.utils.MapReporter;
import com.meituan.msi.lib.map.utils.MarkerMoveAlongAnimator;
import com.meituan.msi.lib.map.utils.MarkerTranslateAnimator;
import com.meituan.msi.lib.map.utils.MsiMapUtils;
import com.meituan.msi.util.DisplayUtils;
import com.meituan.msi.lib.map.view.model.MsiArc;
import com.meituan.msi.lib.map.view.model.MsiArcConverter;
import com.meituan.msi.lib.map.view.model.MsiCalloutBuilder;
import com.meituan.msi.lib.map.view.model.MsiCircle;
import com.meituan.msi.lib.map.view.model.MsiCircleConverter;
import com.meituan.msi.lib.map.view.model.MsiDynamicMap;
import com.meituan.msi.lib.map.view.model.MsiDynamicMapConverter;
import com.meituan.msi.lib.map.view.model.MsiGroundOverlay;
import com.meituan.msi.lib.map.view.model.MsiGroundOverlayConverter;
import com.meituan.msi.lib.map.view.model.MsiHeatOverlay;
import com.meituan.msi.lib.map.view.model.MsiHeatOverlayConverter;
import com.meituan.msi.lib.map.view.model.MsiMarker;
import com.meituan.msi.lib.map.view.model.MsiMarkerConverter;
import com.meituan.msi.lib.map.view.model.MsiPolygon;
import com.meituan.msi.lib.map.view.model.MsiPolygonConverter;
import com.meituan.msi.lib.map.view.model.MsiPolyline;
import com.meituan.msi.lib.map.view.model.MsiPolylineConverter;
import com.meituan.msi.lib.map.view.model.MsiRippleView;
import com.meituan.msi.lib.map.view.model.MsiRippleViewConverter;
import com.meituan.msi.view.PageLifecycleObserver;
import com.meituan.msi.view.SameLayerView;
import com.sankuai.meituan.mapsdk.mapcore.utils.LogUtil;
import com.sankuai.meituan.mapsdk.maps.AbstractMapView;
import com.sankuai.meituan.mapsdk.maps.CameraMapGestureType;
import com.sankuai.meituan.mapsdk.maps.CameraUpdate;
import com.sankuai.meituan.mapsdk.maps.CameraUpdateFactory;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.MapRenderLayer;
import com.sankuai.meituan.mapsdk.maps.OnCameraChangeExtraListener2;
import com.sankuai.meituan.mapsdk.maps.TextureMapView;
import com.sankuai.meituan.mapsdk.maps.UiSettings;
import com.sankuai.meituan.mapsdk.maps.interfaces.LocationSource;
import com.sankuai.meituan.mapsdk.maps.interfaces.OnReusedMapFirstRenderFinishListener;
import com.sankuai.meituan.mapsdk.maps.interfaces.ZoomMode;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;
import com.sankuai.meituan.mapsdk.maps.model.EngineMode;
import com.sankuai.meituan.mapsdk.maps.model.IndoorBuilding;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.LatLngBounds;
import com.sankuai.meituan.mapsdk.maps.model.MapAoi;
import com.sankuai.meituan.mapsdk.maps.model.MapLocation;
import com.sankuai.meituan.mapsdk.maps.model.MapPoi;
import com.sankuai.meituan.mapsdk.maps.model.MapViewOptions;
import com.sankuai.meituan.mapsdk.maps.model.Marker;
import com.sankuai.meituan.mapsdk.maps.model.Platform;
import com.sankuai.meituan.mapsdk.maps.model.Polygon;
import com.sankuai.meituan.mapsdk.maps.model.Polyline;
import com.sankuai.meituan.mapsdk.maps.model.Projection;
import com.sankuai.meituan.mapsdk.maps.model.RestrictBoundsFitMode;
import com.sankuai.meituan.mapsdk.maps.model.TrafficStyle;
import com.sankuai.meituan.mapsdk.maps.model.WeatherEffect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Most public command methods take a target MsiMapView plus a MapContext. They reject a destroyed
 * view first, then read their JSON param and reply through that context, so each caller gets its
 * own answer even when several commands run at once.
 */
@SuppressLint("ViewConstructor")
public final class MsiMapView extends FrameLayout implements SameLayerView, PageLifecycleObserver {


    // define map provider
    private String selectedMapType = "meituan";

    /**
     * Null until initViewInPage or isEngineReused fetches it from mapView. isDestroy treats null
     * as destroyed, so commands sent before the engine exists get the "destroyed" error rather
     * than a null dereference.
     */
    private MTMap mtMap;
    /**
     * Built in onCreateView as a TextureMapView or a MapRenderLayer. Lifecycle calls (onCreate,
     * onResume, onPause, onStop, onDestroy) are forwarded to it, and in embedded mode touch events
     * and surface changes go to it directly.
     */
    private AbstractMapView mapView;

    // auth parameter
    private String token = "";
    /**
     * Handed to the location manager together with token each time startLocation runs.
     */
    private String businessName = "";

    // location parameter
    private int locationStrategy = -1;
    /**
     * When non-empty, location comes from the external source registered by reflection instead of
     * the built-in manager. moveToMapLocation and updateLocation then read locationLatLng, and
     * dealShowLocation skips startLocation.
     */
    private String locationKey = "";
    /**
     * Latest showLocation value from updateMapParams; setExtLocationSource registers the external
     * source only while this is true.
     */
    private boolean isShowLocation = false;
    /**
     * Dirty flag raised when the token or strategy changes or showLocation is turned on.
     * dealShowLocation restarts built-in location only while it is set and clears it when it does
     * so.
     */
    private boolean isLocationDataChange = false;
    /**
     * Built by initLocationSource and given to the map. The map calls activate to hand over its
     * listener, which is then stored in userLocationChangedListener and receives every fix.
     */
    private LocationSource locationSource;
    /**
     * Created on the first dealShowLocation call and reused after that. moveToMapLocation and
     * updateLocation reply with an error or not at all while it is still null.
     */
    private MsiMapLocationManager locationManager;

    // listener
    private OnReusedMapFirstRenderFinishListener onReuseMapFirstFrameRenderListener = null;
    /**
     * This and the listener fields around it are built in initListener and attached in
     * initMapListener or resumeListener. They stay null until initListener has run, which is why
     * resumeListener checks each one before attaching it.
     */
    private MTMap.OnMapClickListener onMapClickListener = null;
    private MTMap.OnMapLoadedListener onMapLoadedListener = null;
    private MTMap.OnMapLongClickListener onMapLongClickListener = null;
    private MTMap.OnPolylineClickListener onPolylineClickListener = null;
    private MTMap.OnPolygonClickListener onPolygonClickListener = null;
    private MTMap.OnMarkerClickListener onMarkerClickListener = null;
    private MTMap.OnMarkerSelectChangeListener onMarkerSelectChangeListener = null;
    private MTMap.OnInfoWindowClickListener onInfoWindowClickListener = null;
    private MTMap.OnCameraChangeListener onCameraChangeListener = null;
    private MTMap.OnMapPoiClickListener onMapPoiClickListener = null;
    private MTMap.OnMapAoiClickListener onMapAoiClickListener = null;
    private OnIndoorStateListener onIndoorStateListener = null;
    /**
     * External surface in embedded mode. Holding a non-null surface is what lets
     * isMapPreparedForInit pass when no texture view exists.
     */
    private Surface surface;
    private Object mpWidget;
    /**
     * Last size from onSizeChanged; setSurface passes it to the engine with the surface, so a size
     * that arrives first is not lost.
     */
    private int width;
    private int height;
    private boolean mapLoaded;   //标记map loaded is ture
    /**
     * Gesture flag of the last reported camera change. onCameraChange sends a "process" event only
     * when the new flag differs from this one.
     */
    private boolean lastIsGesture;  //标记地图touch camera change相关事件

    /**
     * Callback for native code, run from the map-loaded listener right after map.bindloaded has
     * been sent.
     */
    public interface NativeMapLoadedListener {
        void onNativeMapLoaded();
    }

    private NativeMapLoadedListener nativeMapLoadedListener;   //地图加载完成监听

    @Override
    public void setSLWidget(Object widget) {
        mpWidget = widget;
    }

    /**
     * Before the engine exists, the surface is handed over inside MapViewOptions; once the engine
     * exists, a MapRenderLayer is told the surface changed instead. Either way initViewInPage runs
     * afterwards (it does nothing after the first time), so a surface that arrives after
     * onCreateView completes the deferred init and any parked updateMapParams.
     */
    @Override
    public void setSurface(Surface surface) {
        // The same surface again is ignored, so repeated notices neither reconfigure the engine
        // nor call embedSurface.onSurfaceReady() a second time.
        if (this.surface == surface) {
            return;
        }

        this.surface = surface;
        // Both flags false means the engine has not been built, so the surface can still go in as
        // a creation option together with the last known width and height.
        if (!hasInit && !engineCreated) {
            MapViewOptions mapViewOptions = new MapViewOptions();
            mapViewOptions.setExtSurface(surface, width, height);
            mapView.setMapViewOptions(mapViewOptions);
        } else if (mapView instanceof MapRenderLayer) {
            ((MapRenderLayer) mapView).onSurfaceChanged(surface, width, height);
            LogUtil.log("Samelayer called onSurfaceChhanged surface=" + surface);
        }

        // On the first surface this creates the engine and replays delayRunnable; later surfaces
        // find hasInit set and skip it.
        initViewInPage();
        // embedSurface must have been set through setEmbedSurface before a surface arrives, since
        // it is called here without a null check.
        embedSurface.onSurfaceReady();
    }

    /**
     * The size is stored even without a surface so the next setSurface can use it. Only a
     * MapRenderLayer is resized here, with the new size followed by mapView's current width and
     * height.
     */
    @Override
    public void onSizeChanged(Surface surface, int width, int height) {
        this.width = width;
        this.height = height;

        if (mapView != null && surface != null && mapView instanceof MapRenderLayer) {
            ((MapRenderLayer) mapView).onSizeChanged(width, height, mapView.getWidth(), mapView.getHeight());
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // In texture mode the map is a real child, so normal dispatch reaches it. In embedded mode
        // the render layer is never added as a child, so each event is handed to it directly.
        if (isTexture) {
            return super.dispatchTouchEvent(ev);
        } else {
            return mapView.dispatchTouchEvent(ev);
        }
    }

    /**
     * Clearing the reference lets a later setSurface get past its identity check, even with the
     * same Surface object.
     */
    @Override
    public void onDestroySurface() {
        surface = null;
    }

    @Override
    public Object getSlWidget() {
        return mpWidget;
    }

    /**
     * Set to the negation of onCreateView's argument. True means a TextureMapView child; false
     * means a MapRenderLayer drawn into the external surface, which isEmbed reports.
     */
    private boolean isTexture;

    /**
     * Starting camera from setPosition or initPosition(JsonObject). It is read only inside
     * onCreateView, so it has to be set before that call.
     */
    private CameraPosition initPosition;
    /**
     * Chosen by setZoomMode. It also picks the clamp range in adapterZoom and is returned by
     * getMapOptions.
     */
    private ZoomMode zoomMode = ZoomMode.TENCENT;
    /**
     * DEFAULT resumes the view right after creation, wires listeners in updateMapParamsInner and
     * resumes on page resume. Other modes leave those steps to resume(), and REUSE also keeps the
     * map's listeners and contents in onDestroy.
     */
    private EngineMode engineMode = EngineMode.DEFAULT;
    /**
     * Passed to the map view constructor and included in metric and report parameters.
     */
    private String mapKey = "YOUR_MAP_KEY";
    private boolean useOverseasMap = false;
    /**
     * Passed into MapViewOptions in onCreateView; setReuseEngineTag ignores empty values, so the
     * tag stays empty unless a real one is given.
     */
    private String reuseEngineTag = "";

    /**
     * Returns 1 when switchTx(true) was called or setMapType chose the provider string compared
     * here; otherwise 3, which includes the default selection. The value goes to the map view
     * constructor.
     */
    public int getMapType() {
        int mapType;
        if (isSwitchTx || "tencent".equals(selectedMapType)) {
            mapType = 1;
        } else {
            mapType = 3;
        }
        return mapType;
    }

    /**
     * Must follow the configuration setters (map type, key, biz, zoom and engine mode, reuse tag,
     * oversea flag, initial position), because they are read only here. In texture mode init
     * happens at once; in embedded mode it waits for setSurface.
     */
    public void onCreateView(boolean shouldCreateTextureView) {
        isTexture = !shouldCreateTextureView;

        int mapType = getMapType();
        Platform platform = getPlatform();
        // Both constructors receive the same type, platform, key and biz; only the render target
        // differs.
        mapView = isTexture ? new TextureMapView(getContext(), mapType, platform, mapKey, biz) :
                new MapRenderLayer(getContext(), mapType, platform, mapKey, biz);

        MapViewOptions mapViewOptions = new MapViewOptions();
        mapViewOptions.setEngineMode(engineMode);
        mapViewOptions.setZoomMode(zoomMode);
        mapViewOptions.setReuseEngineTag(reuseEngineTag);
        mapViewOptions.useOverseasMap(useOverseasMap);
        if (initPosition != null) {
            mapViewOptions.setCameraPosition(initPosition);
        }

        mapView.setMapViewOptions(mapViewOptions);

        // Only the texture view becomes a child filling this layout; the render layer draws into
        // the surface from setSurface.
        if (isTexture) {
            addView(mapView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // True at once in texture mode; in embedded mode only when a surface is already held.
        if (isMapPreparedForInit()) {
            initViewInPage();
        }
    }

    /**
     * Init needs either a texture view or a surface to render into. The same test decides whether
     * updateMapParams runs now or is parked in delayRunnable.
     */
    private boolean isMapPreparedForInit() {
        return isTexture || surface != null;
    }

    /**
     * Falls back to MSI when the context, runtime or app info is missing, and gives MSC only when
     * the app env equals "msc". raptorSend also uses the result to pick its techType tag.
     */
    private Platform getPlatform() {
        if (msiContext == null ||
                msiContext.getRuntime() == null ||
                msiContext.getRuntime().getAppInfo() == null) {
            return Platform.MSI;
        }

        return "msc".equals(msiContext.getRuntime().getAppInfo().env) ? Platform.MSC : Platform.MSI;
    }

    /**
     * Does nothing when the context chain has no app info, and uses an empty page name when there
     * is no activity. The keys and values are passed unchanged to MapReporter.
     */
    public void reportOcean(int mapIdForDigo) {
        if (msiContext == null ||
                msiContext.getRuntime() == null ||
                msiContext.getRuntime().getAppInfo() == null) {
            return;
        }

        String appId = msiContext.getRuntime().getAppInfo().appId;
        String env = msiContext.getRuntime().getAppInfo().env;
        String pageId = msiContext.getActivity() == null ? "" : MsiMapUtils.getPageName(msiContext.getActivity());

        Map<String, Object> params = new HashMap<>();
        params.put("mmp_name", pageId);
        params.put("mmp_id", appId);
        params.put("mmp_product_key", mapKey);
        params.put("mmp_provider", mapIdForDigo);
        params.put("mmp_biz", biz);
        params.put("mmp_env", env);
        params.put("mmp_page_message", "");

        MapReporter.reportOcean(params);
    }

    /**
     * Read only by getMapType, so switchTx must be called before onCreateView to affect the
     * created view.
     */
    private boolean isSwitchTx = false;

    /**
     * whether to switch tencent map
     */
    public void switchTx(boolean isSwitchTx) {
        this.isSwitchTx = isSwitchTx;
    }


    /**
     * Contexts whose resume() call in REUSE mode waits for the first rendered frame. The reuse
     * render listener polls it until it is empty and answers each one with success.
     */
    private Queue<MapContext> resumeCbkQueue = new LinkedList<>();

    public void setMsiMapContext(@NonNull MapContext msiContext) {
        this.msiContext = msiContext;
    }

    /**
     * Empty or null tags are ignored, so the empty default is kept unless a real tag is given.
     */
    public void setReuseEngineTag(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            reuseEngineTag = tag;
        }
    }

    public void setEmbedSurface(EmbedSurface embedSurface) {
        this.embedSurface = embedSurface;
    }

    public boolean isEmbed() {
        return !isTexture;
    }

    /**
     * Two strings select their own modes; any other string falls back to the same mode as the
     * field's default. A null string throws, since switch on a String calls its hashCode.
     */
    public void setZoomMode(String zoomMode) {
        switch (zoomMode) {
            case "gaode":
                this.zoomMode = ZoomMode.AMAP;
                break;
            case "meituan":
                this.zoomMode = ZoomMode.MEITUAN;
                break;
            default:
                this.zoomMode = ZoomMode.TENCENT;
                break;
        }
    }

    public void setEngineMode(EngineMode engineMode) {
        this.engineMode = engineMode;
    }

    /**
     * This view's own context, set by the first constructor or setMsiMapContext. It is used by
     * getNativeRegion, reporting and teardown, and onDestroy sets it to null.
     */
    private MapContext msiContext;
    /**
     * Guards initViewInPage so the engine is created once. It also tells setSurface whether to
     * pass the surface as a creation option or as a change.
     */
    private boolean hasInit = false;

    /**
     * Creates the engine, fetches mtMap and, in DEFAULT mode, resumes the view straight away. It
     * then replays the updateMapParams call parked before init, if any, and drops it so it runs
     * once.
     */
    private void initViewInPage() {
        if (hasInit) {
            return;
        }

        // Called with no saved state; mapView.getMap() below is only read after this call.
        mapView.onCreate(null);
        mtMap = mapView.getMap();
        if (engineMode == EngineMode.DEFAULT) {
            mapView.onResume();
        }

        hasInit = true;
        // Only one parked update exists, since each deferred updateMapParams call overwrites
        // delayRunnable; earlier ones are lost.
        if (delayRunnable != null) {
            delayRunnable.run();
            delayRunnable = null;
        }
    }

    /**
     * One pending updateMapParams or updateMapParamsInEngineReuse call, captured with its
     * arguments, waiting for init.
     */
    private Runnable delayRunnable;

    /**
     * Empty or null values are ignored, so the default provider selection stays.
     */
    public void setMapType(String mapType) {
        if (!TextUtils.isEmpty(mapType)) {
            selectedMapType = mapType;
        }
    }

    /**
     * Null mtMap counts as destroyed, so calls before init get the same "destroyed" error as calls
     * after teardown.
     */
    public boolean isDestroy() {
        return mtMap == null || mtMap.isMapDestroyed();
    }

    /**
     * Set by isEngineReused. Afterwards setSurface treats a new surface as a change notice instead
     * of a creation option.
     */
    private boolean engineCreated;

    /**
     * embed surface
     */
    private EmbedSurface embedSurface;

    /**
     * Created by the createDynamicMap action; the other dynamic-map actions do nothing until it
     * exists.
     */
    private MsiDynamicMapConverter msiDynamicMapConverter;

    public LatLng getLocationLatLng() {
        return locationLatLng;
    }

    /**
     * Looks up an optional external location manager by reflection and registers a dynamic proxy
     * of its provider interface under locationKey. The proxy's handler forwards each fix to the
     * callback below, which stores locationLatLng and pushes the fix to the map. If the classes
     * are absent or any reflective step throws, nothing is registered and nothing is reported.
     */
    private void getExtLocationSource(MsiMapView mapView) {
        try {
            ExtLocationHandler.Callback locationCallback = new ExtLocationHandler.Callback() {
                @Override
                public void onLocation(MapLocation mapLocation) {
                    // Fixes are dropped while the map has not activated the location source, so
                    // locationLatLng is not updated either.
                    if (mapLocation != null && mapView.userLocationChangedListener != null) {
                        mapView.locationLatLng = new LatLng(mapLocation.getLatitude(), mapLocation.getLongitude());
                        mapView.userLocationChangedListener.onLocationChanged(mapLocation);
                    }
                }
            };
            InvocationHandler ins = new ExtLocationHandler(locationCallback);
            Class<?> managerClass = Class.forName("com.meituan.map.extlocationsource.ExtLocationManager");
            Class<?> providerClass = Class.forName("com.meituan.map.extlocationsource.ILocationProvider");
            Method singletonMethod = managerClass.getMethod("getInstance");
            Object singleton = singletonMethod.invoke(null);
            Object proxyLocationProvider = Proxy.newProxyInstance(
                    MsiMapView.class.getClassLoader(),
                    new Class[]{providerClass},
                    ins);
            SoftReference<Object> proxyLocationProviderSoftReference = new SoftReference<>(proxyLocationProvider);
            Method insertLocationSource = managerClass.getMethod("insertLocationSource", String.class, providerClass);
            insertLocationSource.invoke(singleton, locationKey, proxyLocationProviderSoftReference.get());
        } catch (NoClassDefFoundError | Exception e) {
            // 容错，什么也不做
        }

    }

    // message
    private LatLng locationLatLng;
    /**
     * Passed to the map view constructor and to every metric and report.
     */
    private String biz = "";

    /**
     * Last known zoom. setCamera and reset updates reuse it when no scale is given; it is
     * refreshed from camera-change ends, resume() in REUSE mode and isEngineReused.
     */
    private float scale;

    // animation count
    private int count = 0;

    /**
     * One move-along animator per marker id. moveAlong cancels and replaces an existing one,
     * stopMoveAlong looks it up, and onDestroy cancels every entry.
     */
    private SparseArray<MarkerMoveAlongAnimator> markerAnimationSet = new SparseArray<>();

    /**
     * Non-null only between the map's activate and deactivate calls; every location push checks it
     * before use.
     */
    private LocationSource.OnLocationChangedListener userLocationChangedListener;

    /**
     * Floor names of the last indoor event, in the engine's order. updateIndoors uses their count
     * to turn the script's reversed floor index back into the engine index, and handleIndoorInfo
     * resets it to null when the building info is null.
     */
    private List<String> msiFloorNames;

    public void setBusinessName(String business) {
        this.businessName = business;
    }

    public void setLocationKey(String key) {
        this.locationKey = key;
    }

    public void setPosition(@NonNull CameraPosition cameraPosition) {
        this.initPosition = cameraPosition;
    }

    public void setOversea(boolean oversea) {
        useOverseasMap = oversea;
    }

    /**
     * Reads the camera target and replies with its latitude and longitude; a destroyed view or a
     * missing camera gives a 1201 error instead.
     */
    public void getMapCenterLocation(MsiMapView mapView, MapContext msiContext2) {
        if (mapView.isDestroy()) {
            msiContext2.onError(1201, "mapView is destroyed");
            return;
        }

        CameraPosition cameraPosition = mapView.getMtMap().getCameraPosition();
        if (cameraPosition == null) {
            msiContext2.onError(1201, "cameraPosition is null");
            return;
        }
        LatLng center = cameraPosition.target;

        JsonObject res = new JsonObject();
        res.addProperty("latitude", center.latitude);
        res.addProperty("longitude", center.longitude);
        msiContext2.onSuccess(res);
    }

    /**
     * The value sent as "scale" is the camera's zoom level, not a distance ratio.
     */
    public void getMapScale(MsiMapView mapView, MapContext msiContext2) {
        if (mapView.isDestroy()) {
            msiContext2.onError(1201, "mapView is destroyed");
            return;
        }

        CameraPosition cameraPosition = mapView.getMtMap().getCameraPosition();
        if (cameraPosition == null) {
            msiContext2.onError(1201, "CameraPosition is null");
            return;
        }

        JsonObject res = new JsonObject();
        res.addProperty("scale", cameraPosition.zoom);
        msiContext2.onSuccess(res);
    }

    /**
     * Checks the destroyed and projection cases itself so the caller receives the error;
     * getNativeRegion's own error path would answer this view's context instead.
     */
    public void getMapRegion(MsiMapView mapView, MapContext msiContext2) {
        if (mapView.isDestroy() || mapView.getMtMap().getProjection() == null) {
            msiContext2.onError(1201, "mapView is destroyed or projection is null");
            return;
        }
        Map region = getNativeRegion(mapView);
        if (region == null) return;
        // The HashMap is serialised with Gson and parsed back to obtain a JsonObject holding
        // southwest and northeast objects.
        JsonObject resJson = new JsonParser().parse(new Gson().toJson(region)).getAsJsonObject();
        msiContext2.onSuccess(resJson);
    }

    /**
     * Failures are reported through this view's own msiContext, not the caller's, and null is
     * returned. getMapRegion checks these cases itself first and replies to its caller.
     */
    private Map getNativeRegion(MsiMapView mapView) {
        if (mapView.isDestroy()) {
            msiContext.onError(1201, "mapView is destroyed");
            return null;
        }

        Projection projection = mapView.getMtMap().getProjection();
        if (projection == null) {
            msiContext.onError(1201, "projection is null");
            return null;
        }

        // The bounding box of what is on screen. E.g. southwest (39.90, 116.40) and northeast
        // (39.95, 116.50) become {southwest:{latitude:39.90,longitude:116.40},
        // northeast:{latitude:39.95,longitude:116.50}}.
        LatLngBounds region = projection.getVisibleRegion().getLatLngBounds();

        Map southwestMap = new HashMap();
        southwestMap.put("latitude", region.southwest.latitude);
        southwestMap.put("longitude", region.southwest.longitude);

        Map northEastMap = new HashMap();
        northEastMap.put("latitude", region.northeast.latitude);
        northEastMap.put("longitude", region.northeast.longitude);

        Map respMap = new HashMap();
        respMap.put("southwest", southwestMap);
        respMap.put("northeast", northEastMap);
        return respMap;
    }

    /**
     * Builds a key-frame animation from "keyFrames" that moves the marker from its current
     * position through each valid frame. Success is sent as soon as the start is posted to the UI
     * thread; completion is announced separately as mapMarkerTransAnimEnd once count drops back to
     * zero.
     */
    public void translateMapMarker(final MsiMapView mapView, final MapContext msiContext2, final JsonObject param, final int mapId) {
        if (mapView.isDestroy()) {
            msiContext2.onError(1201, "mapView is destroyed");
            return;
        }

        if (!param.has("markerId")) {
            msiContext2.onError(1201, "no markerId");
            return;
        }

        // markerId must be numeric; Gson's getAsInt throws on other values.
        int markerId = param.get("markerId").getAsInt();

        final MsiMarker msiMarker = mapView.getMarkers().get(markerId);

        if (msiMarker == null) {
            msiContext2.onError(1201, "no marker");
            return;
        }

        JsonArray frames = null;
        if (param.has("keyFrames")) {
            frames = param.get("keyFrames").getAsJsonArray();
        }
        if (frames != null) {
            final LinkedList<MarkerTranslateAnimator.KeyFrame> keyFrames = new LinkedList<>();
            MarkerTranslateAnimator.KeyFrame keyFrame;
            for (int i = 0; i < frames.size(); i++) {
                JsonObject frame = frames.get(i).getAsJsonObject();
                keyFrame = new MarkerTranslateAnimator.KeyFrame();
                // Missing, zero and negative durations all become 0, and such frames keep the
                // default rotate.
                keyFrame.duration = frame.has("duration") ? frame.get("duration").getAsInt() : 0;
                if (keyFrame.duration == 0 || keyFrame.duration < 0) {
                    keyFrame.duration = 0;
                } else {
                    // rotate is read from the top-level param, not from the frame, so every frame
                    // with a positive duration gets the same rotate value.
                    keyFrame.rotate = param.has("rotate") ? param.get("rotate").getAsFloat() : 0.0f;
                }
                // Missing coordinates default to 0.0, and frames whose end point fails
                // isValidLatLng are dropped. E.g. three frames with one invalid end point leave
                // two frames in the list.
                keyFrame.endLatitude = frame.has("latitude") ? frame.get("latitude").getAsDouble() : 0.0;
                keyFrame.endLongitude = frame.has("longitude") ? frame.get("longitude").getAsDouble() : 0.0;
                if (MapJsonUtils.isValidLatLng(keyFrame.endLatitude, keyFrame.endLongitude)) {
                    keyFrames.add(keyFrame);
                }
            }
            MarkerTranslateAnimator.KeyFrame startFrame = new MarkerTranslateAnimator.KeyFrame();
            if (keyFrames.size() != 0) {
                startFrame = keyFrames.get(0);
            }
            // The first frame starts at the marker's current position.
            startFrame.startLatitude = msiMarker.getPosition().latitude;
            startFrame.startLongitude = msiMarker.getPosition().longitude;

            int size = keyFrames.size();
            // Each later frame starts where the previous one ended when that one has rotate 0, and
            // otherwise at the marker's position as read now. E.g. frame A with rotate 0 then
            // frame B: B starts at A's end point.
            for (int i = 1; i < size; i++) {
                MarkerTranslateAnimator.KeyFrame preFrame = keyFrames.get(i - 1);
                MarkerTranslateAnimator.KeyFrame frame = keyFrames.get(i);
                if (preFrame.rotate == 0) {
                    frame.startLatitude = preFrame.endLatitude;
                    frame.startLongitude = preFrame.endLongitude;
                } else {
                    frame.startLatitude = msiMarker.getPosition().latitude;
                    frame.startLongitude = msiMarker.getPosition().longitude;
                }
            }

            // The animator receives the filtered frame list, the SDK marker and this view.
            final MarkerTranslateAnimator markerUtil = new MarkerTranslateAnimator(keyFrames, msiMarker.getMarker(), mapView);

            final int currentMarkerId = markerId;
            markerUtil.animator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    // count is shared by every translate animation on this view, so the end event
                    // fires only when the last running one finishes, with the id of the marker
                    // whose animation ended last.
                    count++;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    count--;
                    if (count == 0) {
                        JsonObject data = new JsonObject();
                        data.addProperty("markerId", currentMarkerId);
                        data.addProperty("mapId", mapId);
                        eventListener.notifyServiceSubscribeUIEventHandler("mapMarkerTransAnimEnd", data);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            // The start is posted to the UI thread, so the success reply below can arrive before
            // the animation has actually begun.
            msiContext2.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    markerUtil.animator.start();
                }
            });
        } else {
            msiContext2.onError(1201, "keyFrames is null");
            return;
        }

        msiContext2.onSuccess(null);
    }

    /**
     * Converts the engine bearing to the script's rotate: bearing 90 gives 270 and bearing 0 gives
     * 0. setCamera and initPosition do the reverse by passing -rotate as the bearing.
     */
    public void getRotate(MsiMapView mapView, MapContext msiContext2) {
        if (mapView.isDestroy()) {
            msiContext2.onError(1201, "mapView is destroyed");
            return;
        }

        CameraPosition position = mapView.getMtMap().getCameraPosition();
        if (position != null) {
            JsonObject data = new JsonObject();
            data.addProperty("rotate", position.bearing > 0 ? 360 - position.bearing : 0);
            msiContext2.onSuccess(data);
        } else {
            msiContext2.onError(1201, "map CameraPosition is null");
        }
    }

    /**
     * A null context means no reply at all. Otherwise param and context go to LocationStyleHelper,
     * whose apply() runs before the success reply.
     */
    public void setLocMarkerIcon(MsiMapView mapView, JsonObject param, final MapContext msiContext2) {
        if (msiContext2 == null) return;

        if (param == null) {
            msiContext2.onError(1201, "LocMarkerIcon's Json is null");
            return;
        }

        if (mapView.isDestroy()) {
            msiContext2.onError(1201, "mapView is destroyed");
            return;
        }

        new LocationStyleHelper(param, msiContext2, mapView).apply();
        msiContext2.onSuccess(null);
    }


    /**
     * Sets the map anchor from "offset" [x, y], both fractions clamped to 0..1, with y defaulting
     * to 0.5. A missing offset returns with no reply; an empty array replies success and leaves
     * the anchor unchanged.
     */
    public void setCenterOffset(MsiMapView mapView, JsonObject param, final MapContext msiContext2) {
        if (mapView.isDestroy()) {
            msiContext2.onError(1201, "mapView is destroyed");
            return;
        }

        if (!param.has("offset")) {
            return;
        }

        JsonElement offsetElement = param.get("offset");
        // validate param
        if (!checkCenterOffsetParams(offsetElement, msiContext2)) {
            return;
        }

        float[] centerOffset = new float[2];
        if (!parseOffsetParam(offsetElement, centerOffset, msiContext2)) {
            return;
        }

        // Uses this view's own map. E.g. offset [0.5, 0.8] calls setMapAnchor(0.5, 0.8, true).
        mtMap.setMapAnchor(centerOffset[0], centerOffset[1], true);
        msiContext2.onSuccess(null);
    }

    /**
     * Validates only the first element. A non-array gives an error; an empty array sends success
     * and returns false so the caller stops without a second reply.
     */
    private boolean checkCenterOffsetParams(Object param, MapContext msiContext2) {
        if (!(param instanceof JsonArray)) {
            msiContext2.onError(1201, "invalid data");
            return false;
        }

        JsonArray data = (JsonArray) param;

        if (data.size() == 0) {
            msiContext2.onSuccess(null);
            return false;
        }

        try {
            // getAsString also works on JSON numbers, so both [0.3] and ["0.3"] pass.
            Float.parseFloat(data.get(0).getAsString());
            return true;
        } catch (NullPointerException | NumberFormatException e) {
            msiContext2.onError(1201, "invalid data");
            return false;
        }
    }

    /**
     * Parses x strictly and y leniently: a missing or unreadable second element keeps y at 0.5.
     * Both values are then clamped, e.g. [1.4, -0.2] becomes (1.0, 0.0).
     */
    private boolean parseOffsetParam(Object param, float[] centerOffset, MapContext msiContext2) {
        float x, y;
        if (!(param instanceof JsonArray)) {
            msiContext2.onError(1201, "invalid data");
            return false;
        }

        JsonArray data = (JsonArray) param;
        // default y
        y = 0.5f;
        try {
            x = Float.parseFloat(data.get(0).getAsString());
        } catch (NumberFormatException | NullPointerException e) {
            msiContext2.onError(1201, "invalid data");
            return false;
        }
        try {
            y = Float.parseFloat(data.get(1).getAsString());
        } catch (NumberFormatException | NullPointerException | IndexOutOfBoundsException e) {
            //do nothing
        }
        if (x > 1.0f) {
            x = 1.0f;
        }
        if (x < 0.0f) {
            x = 0.0f;
        }
        if (y > 1.0f) {
            y = 1.0f;
        }
        if (y < 0.0f) {
            y = 0.0f;
        }

        centerOffset[0] = x;
        centerOffset[1] = y;
        return true;
    }


    /**
     * A destroyed view gets no reply at all here, unlike most commands.
     */
    public void removeMapMarkers(MsiMapView mapView, JsonObject param, MapContext msiContext2) {
        if (mapView.isDestroy()) return;
        if (param.has("markers")) {
            removeMarkersSafe(mapView, param, false);
            msiContext2.onSuccess(null);
        } else {
            msiContext2.onError(1201, "markers is null");
        }
    }

    /**
     * With clean set, every marker is removed from the map and the registry is emptied. Otherwise
     * only ids listed in "markers" that exist are removed, and unknown ids are skipped without
     * error.
     */
    public void removeMarkersSafe(MsiMapView mapView, JsonObject jsonValue, boolean clean) {
        JsonArray deleteArray = null;
        SparseArray<MsiMarker> msiMarkers = mapView.getMarkers();
        if (clean) {
            // The loop reads with keyAt and leaves the array untouched until clear(), so indices
            // stay valid during iteration.
            for (int i = 0, size = msiMarkers.size(); i < size; i++) {
                int id = msiMarkers.keyAt(i);
                MsiMarker msiMarker = msiMarkers.get(id);
                if (msiMarker != null) {
                    msiMarker.removeFromMap();
                }
            }
            msiMarkers.clear();
        } else {
            if (jsonValue.has("markers")) {
                deleteArray = jsonValue.get("markers").getAsJsonArray();
            }
            if (deleteArray != null) {
                for (int i = 0; i < deleteArray.size(); i++) {
                    int markerId = deleteArray.get(i).getAsInt();
                    MsiMarker msiMarker = msiMarkers.get(markerId);
                    if (msiMarker != null) {
                        msiMarker.removeFromMap();
                        msiMarkers.remove(markerId);
                    }
                }
            }
        }
    }

    /**
     * Builds a full camera from param and fills any missing field from current state: scale from
     * the stored field, skew from the current tilt, rotate from the current bearing. Padding, in
     * dp, is read as [top, right, bottom, left].
     */
    public void setCamera(MsiMapView mapView, MapContext msiContext2, JsonObject param) {
        if (mapView.isDestroy()) {
            msiContext2.onError(1201, "mapView is destroyed");
            return;
        }

        MTMap mtMap = mapView.getMtMap();
        LatLng loc = MapJsonUtils.parseLatLng(param);
        if (loc == null) {
            msiContext2.onError(1201, "Invalid Latitude or Longtitude");
            return;
        }

        CameraPosition cameraPosition = mtMap.getCameraPosition();
        if (cameraPosition == null) {
            msiContext2.onError(1201, "CameraPosition is null");
            return;
        }

        // A given scale also updates the stored field, so a later call without scale reuses it.
        scale = param.has("scale") ? param.get("scale").getAsFloat() : scale;
        float skew = param.has("skew") ? param.get("skew").getAsFloat() : cameraPosition.tilt;
        // E.g. bearing 30 gives rotate 330, and the -330 passed below as bearing is the same
        // heading as 30.
        float curRotate = cameraPosition.bearing > 0 ? 360 - cameraPosition.bearing : 0;
        float rotate = param.has("rotate") ? param.get("rotate").getAsFloat() : curRotate;
        CameraPosition position = new CameraPosition(loc, scale, skew, -rotate);

        CameraUpdate camera = CameraUpdateFactory.newCameraPosition(position);
        if (param.has("padding")) {
            JsonArray padding = param.get("padding").getAsJsonArray();
            // Short arrays are padded with zeros in place, so the caller's JSON changes too; e.g.
            // [10, 20] becomes [10, 20, 0, 0], meaning top 10 and right 20. Entries past the
            // fourth are not read.
            if (padding != null && padding.size() < 4) {
                int len = padding.size();
                for (int i = 0; i < 4 - len; i++) {
                    padding.add(0);
                }
            }

            int top = 0;
            int right = 0;
            int bottom = 0;
            int left = 0;
            if (padding != null) {
                top = DisplayUtils.dpToPx(padding.get(0).getAsInt());
                right = DisplayUtils.dpToPx(padding.get(1).getAsInt());
                bottom = DisplayUtils.dpToPx(padding.get(2).getAsInt());
                left = DisplayUtils.dpToPx(padding.get(3).getAsInt());
            }
            camera = CameraUpdateFactory.newCameraPosition(position, left, top, right, bottom);
        }

        // With animate, the reply waits for the animation: finishing sends success and cancelling
        // sends a 1201 "animate cancel" error.
        boolean animate = param.has("animate") && param.get("animate").getAsBoolean();
        if (animate) {
            mtMap.animateCamera(camera, new MTMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    msiContext2.onSuccess(null);
                }

                @Override
                public void onCancel() {
                    msiContext2.onError(1201, "animate cancel");
                }
            });
        } else {
            mtMap.moveCamera(camera);
            msiContext2.onSuccess(null);
        }
    }

    /**
     * Stops any camera animation on this view's map and replies success at once.
     */
    public void cancelCameraAnimation(MsiMapView mapView, JsonObject param, MapContext msiContext2) {
        mtMap.stopAnimation();
        msiContext2.onSuccess(null);
    }

    /**
     * Picks the target in order: explicit latitude and longitude in param; otherwise, with
     * locationKey set, the last external fix; otherwise a one-off fix from the built-in manager,
     * whose callback moves the camera and replies.
     */
    public void moveToMapLocation(MsiMapView mapView, JsonObject param, final MapContext msiContext2) {
        if (mapView.isDestroy()) {
            msiContext2.onError(1201, "MsiMapView is Destroyed");
            return;
        }

        final MTMap map = mapView.getMtMap();
        final boolean animate = param.has("animate") && param.get("animate").getAsBoolean();
        LatLng loc = MapJsonUtils.parseLatLng(param);
        if (loc == null) {
            //如果 ext 打开
            if (!TextUtils.isEmpty(locationKey)) {
                loc = mapView.getLocationLatLng();
                if (loc == null) {
                    msiContext2.onError(1201, "ext location is null");
                    return;
                }
            } else {
                if (locationManager == null) {
                    msiContext2.onError(1201, "locationManager is null");
                    return;
                }

                // In this branch the reply comes from the callback; a failed fix also emits
                // map.bindmaperror through handleLocationError.
                locationManager.requestLocationOnce(msiContext2, new MsiMapLocationManager.OnLocationListener() {
                    @Override
                    public void onLocation(MsiLocation msiLocation, int code, int subCode) {
                        if (msiLocation != null) {
                            LatLng loc = new LatLng(msiLocation.latitude, msiLocation.longitude);
                            if (animate) {
                                map.animateCamera(CameraUpdateFactory.newLatLng(loc));
                            } else {
                                map.moveCamera(CameraUpdateFactory.newLatLng(loc));
                            }
                            msiContext2.onSuccess(null);
                        } else {
                            handleLocationError(code);
                            msiContext2.onError(1201, "location is null code is " + code);
                        }
                    }
                });
                // 定位结果在回调中处理
                return;
            }
        }

        CameraUpdate camera = CameraUpdateFactory.newLatLng(loc);
        if (animate) {
            map.animateCamera(camera);
        } else {
            map.moveCamera(camera);
        }
        msiContext2.onSuccess(null);
    }


    /**
     * @see MsiMapView#includeMapPoints(MsiMapView, JsonObject, MapContext)
     */
    public void includeMapPointsForCreate(MsiMapView mapView, MapContext msiContext2, JsonObject param) {
        JsonObject data = new JsonObject();
        // Only includePoints is re-wrapped as "points"; padding and animate are not copied, so the
        // initial fit uses zero padding and no animation.
        data.add("points", param.get("includePoints"));
        includeMapPoints(mapView, data, msiContext2);
    }

    /**
     * Fits the camera to the bounds of every valid point in "points". Fewer than two valid points
     * gives an error, while a missing "points" key still replies success without moving. Padding,
     * in dp, is [top, right, bottom, left].
     */
    public void includeMapPoints(MsiMapView mapView, JsonObject param, MapContext msiContext2) {
        if (mapView.isDestroy()) {
            msiContext2.onError(1201, "mapView is destroyed");
            return;
        }

        if (param.has("points")) {
            int pointNum = 0;
            LatLngBounds.Builder boundBuilder = new LatLngBounds.Builder();
            JsonArray array = param.get("points").getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                LatLng point = MapJsonUtils.parseLatLng(array.get(i).getAsJsonObject());
                if (point != null) {
                    boundBuilder.include(point);
                    pointNum++;
                }
            }

            // E.g. three entries with one invalid point still pass, since pointNum is 2.
            if (pointNum < 2) {
                msiContext2.onError(1201, "legal points need more than 2");
                return;
            }

            int top = 0;
            int right = 0;
            int bottom = 0;
            int left = 0;
            if (param.has("padding")) {
                JsonArray padding = param.get("padding").getAsJsonArray();
                if (padding != null && padding.size() < 4) {
                    int len = padding.size();
                    for (int i = 0; i < 4 - len; i++) {
                        padding.add(0);
                    }
                }
                if (padding != null) {
                    top = DisplayUtils.dpToPx(padding.get(0).getAsInt());
                    right = DisplayUtils.dpToPx(padding.get(1).getAsInt());
                    bottom = DisplayUtils.dpToPx(padding.get(2).getAsInt());
                    left = DisplayUtils.dpToPx(padding.get(3).getAsInt());
                }
            }

            boolean animate = false;
            if (param.has("animate")) {
                animate = param.get("animate").getAsBoolean();
            }

            // The argument order here is left, right, top, bottom, unlike setCamera's left, top,
            // right, bottom.
            CameraUpdate camera = CameraUpdateFactory.newLatLngBoundsRect(boundBuilder.build(), left, right, top, bottom);
            if (animate) {
                mapView.getMtMap().animateCamera(camera);
            } else {
                mapView.getMtMap().moveCamera(camera);
            }
        }
        msiContext2.onSuccess(null);
    }

    /**
     * Script-side send time of the latest polyline request; paired with nativeLineTime and the
     * current time to report delays.
     */
    private long jsLineTime;

    /**
     * Reports the script-to-native delay before conversion and the total delay after it.
     * raptorSend drops either report when a time is missing or the span is not positive.
     */
    public void addMapPolyline(FrameLayout view, JsonObject param, MapContext msiContext2) {
        // The view must be an MsiMapView; the cast throws for any other FrameLayout.
        MsiMapView mapView = (MsiMapView) view;
        if (mapView.isDestroy()) {
            msiContext2.onError(1201, "mapView is destroyed");
            return;
        }
        jsLineTime = MapReporter.getJsTime(param);
        raptorSend(jsLineTime, nativeLineTime, "MTMapMSILineToNativeTime");

        MsiPolylineConverter polylineConverter = new MsiPolylineConverter(mapView.getMtMap(), msiContext2, param, mapView.getPolyLines(), mapView.getFlowLines());
        polylineConverter.convertJsonToMap();
        msiContext2.onSuccess(null);
        raptorSend(jsLineTime, System.currentTimeMillis(), "MTMapMSILineReadyTime");
    }

    /**
     * Sends no success itself; the context goes to the converter along with the live polygon
     * registry.
     */
    public void addMapPolygons(FrameLayout view, JsonObject param, MapContext msiContext2) {
        MsiMapView mapView = (MsiMapView) view;
        if (mapView.isDestroy()) {
            msiContext2.onError(1201, "mapView is destroyed");
            return;
        }
        MsiPolygonConverter circleConverter = new MsiPolygonConverter(mapView.getMtMap(), msiContext2, param, mapView.getPolygons());
        circleConverter.convertJsonToMap();
    }

    /**
     * Sends no success itself; the converter receives the context and the live heat-overlay
     * registry.
     */
    public void addMapHeatOverlays(MsiMapView mapView, JsonObject param, MapContext msiContext2) {
        if (mapView.isDestroy()) {
            msiContext2.onError(1201, "mapView is destroyed");
            return;
        }
        MsiHeatOverlayConverter heatOverlayConverter = new MsiHeatOverlayConverter(mapView.getMtMap(), msiContext2, param, mapView.getHeatOverlays());
        heatOverlayConverter.convertJsonToMap();
    }

    /**
     * Sends no success itself; the converter receives the context and the live circle registry.
     */
    public void addMapCircles(FrameLayout view, JsonObject param, MapContext msiContext2) {
        MsiMapView mapView = (MsiMapView) view;
        if (mapView.isDestroy()) {
            msiContext2.onError(1201, "mapView is destroyed");
            return;
        }
        MsiCircleConverter circleConverter = new MsiCircleConverter(mapView.getMtMap(), msiContext2, param, mapView.getCircles());
        circleConverter.convertJsonToMap();
    }

    private long jsPointTime;

    /**
     * Unlike the other converters, the marker converter is given the whole view instead of only
     * the map and a registry. Timing is reported around conversion as for polylines.
     */
    public void addMarkers(FrameLayout view, JsonObject param, MapContext msiContext2) {
        MsiMapView mapView = (MsiMapView) view;
        if (mapView.isDestroy()) {
            msiContext2.onError(1201, "mapView is destroyed");
            return;
        }
        jsPointTime = MapReporter.getJsTime(param);

        raptorSend(jsPointTime, nativePointTime, "MTMapMSIPointToNativeTime");

        MsiMarkerConverter markerConverter = new MsiMarkerConverter(mapView, msiContext2, param);
        markerConverter.convertJsonToMap();

        raptorSend(jsPointTime, System.currentTimeMillis(), "MTMapMSIPointReadyTime");

        msiContext2.onSuccess(null);
    }

    /**
     * Applies map attributes now when init can happen, else parks them for initViewInPage. isReset
     * selects between first setup (includePoints, listeners, info window) and a later update
     * (camera fields); location handling runs on both paths.
     */
    public void updateMapParams(final MsiMapView mapView, final MapContext msiContext, JsonObject param, final int mapId, final boolean isReset, final int pageId) {
        if (isMapPreparedForInit()) {
            updateMapParamsInner(mapView, msiContext, param, mapId, isReset, pageId);
        } else {

            delayRunnable = new Runnable() {
                @Override
                public void run() {
                    updateMapParamsInner(mapView, msiContext, param, mapId, isReset, pageId);
                }
            };
        }

    }

    /**
     * For an engine in reuse, only listeners, the info window and location are set up; the map
     * attributes in param are not applied.
     */
    public void updateMapParamsInEngineReuse(final MsiMapView mapView, final MapContext msiContext, JsonObject param, final int mapId, final boolean isReset, final int pageId) {
        if (isMapPreparedForInit()) {
            updateMapParamsInnerInEngineReuse(mapView, msiContext, param, mapId, isReset, pageId);
        } else {
            delayRunnable = new Runnable() {
                @Override
                public void run() {
                    updateMapParamsInnerInEngineReuse(mapView, msiContext, param, mapId, isReset, pageId);
                }
            };
        }

    }

    private void updateMapParamsInnerInEngineReuse(final MsiMapView mapView, final MapContext msiContext, JsonObject param, int mapId, boolean isReset, int pageId) {
        if (getMtMap() == null) {
            return;
        }

        initListener(mapId);
        initMapInfoWindow(msiContext, pageId);
        dealShowLocation(mapView, msiContext, param, isReset);
    }


    /**
     * Kept across calls, so each update changes only the colours and widths it names and keeps
     * earlier values for the rest.
     */
    private TrafficStyle trafficStyle = null;

    /**
     * Applies flags, traffic style, zoom limits, indoor settings, UI settings, scale-bar position
     * and layer or style, then either updates the camera (reset) or fits points and builds
     * listeners (first setup). A null camera during reset aborts before location handling.
     */
    private void updateMapParamsInner(final MsiMapView mapView, final MapContext msiContext, JsonObject param, int mapId, boolean isReset, int pageId) {
        MTMap map = getMtMap();
        if (map == null) {
            return;
        }
        if (param.has("enable3D")) {
            map.show3dBuilding(param.get("enable3D").getAsBoolean());
        }
        if (param.has("enableTraffic")) {
            map.setTrafficEnabled(param.get("enableTraffic").getAsBoolean());
        }
        if (param.has("trafficStyle")) {
            JsonObject trafficStyleObj = param.get("trafficStyle").getAsJsonObject();
            // An empty object leaves the style untouched and setTrafficStyle is not called.
            if (trafficStyleObj != null && trafficStyleObj.size() != 0) {
                if (trafficStyle == null) {
                    trafficStyle = new TrafficStyle();
                }

                if (trafficStyleObj.has("smoothColor")) {
                    trafficStyle.setSmoothColor(ColorUtils.parseColor(trafficStyleObj.get("smoothColor").getAsString(), "smoothColor"));
                }
                if (trafficStyleObj.has("smoothBorderColor")) {
                    trafficStyle.setSmoothStrokeColor(ColorUtils.parseColor(trafficStyleObj.get("smoothBorderColor").getAsString(), "smoothBorderColor"));
                }
                if (trafficStyleObj.has("slowColor")) {
                    trafficStyle.setSlowColor(ColorUtils.parseColor(trafficStyleObj.get("slowColor").getAsString(), "slowColor"));
                }
                if (trafficStyleObj.has("slowBorderColor")) {
                    trafficStyle.setSlowStrokeColor(ColorUtils.parseColor(trafficStyleObj.get("slowBorderColor").getAsString(), "slowBorderColor"));
                }
                if (trafficStyleObj.has("congestedColor")) {
                    trafficStyle.setCongestedColor(ColorUtils.parseColor(trafficStyleObj.get("congestedColor").getAsString(), "congestedColor"));
                }
                if (trafficStyleObj.has("congestedBorderColor")) {
                    trafficStyle.setCongestedStrokeColor(ColorUtils.parseColor(trafficStyleObj.get("congestedBorderColor").getAsString(), "congestedBorderColor"));
                }
                if (trafficStyleObj.has("seriousCongestedColor")) {
                    trafficStyle.setSeriousCongestedColor(ColorUtils.parseColor(trafficStyleObj.get("seriousCongestedColor").getAsString(), "seriousCongestedColor"));
                }
                if (trafficStyleObj.has("seriousCongestedBorderColor")) {
                    trafficStyle.setSeriousCongestedStrokeColor(ColorUtils.parseColor(trafficStyleObj.get("seriousCongestedBorderColor").getAsString(), "seriousCongestedBorderColor"));
                }
                if (trafficStyleObj.has("trafficStyleBorderWidth")) {
                    // Widths come in dp and are converted to pixels before being stored.
                    trafficStyle.setStrokeWidth(DisplayUtils.dpToPx(trafficStyleObj.get("trafficStyleBorderWidth").getAsInt()));
                }
                if (trafficStyleObj.has("trafficStyleLineWidth")) {
                    trafficStyle.setWidth(DisplayUtils.dpToPx(trafficStyleObj.get("trafficStyleLineWidth").getAsInt()));
                }
                if (trafficStyleObj.has("showRoadStyle")) {
                    trafficStyle.setShowRoadStyle(trafficStyleObj.get("showRoadStyle").getAsBoolean());
                }

                map.setTrafficStyle(trafficStyle);
            }
        }


        // The same two indoor flags are applied again inside updateIndoors with the same values.
        if (param.has("enableIndoor")) {
            map.setIndoorEnabled(param.get("enableIndoor").getAsBoolean());
        }
        if (param.has("enableIndoorLevelPick")) {
            map.setIndoorLevelPickerEnabled(param.get("enableIndoorLevelPick").getAsBoolean());
        }
        if (param.has("minScale")) {
            // Limits are clamped by adapterZoom, e.g. maxScale 22 becomes 20, or 19 in the second
            // zoom mode.
            map.setMinZoomLevel(adapterZoom(param.get("minScale").getAsFloat()));
        }
        if (param.has("maxScale")) {
            map.setMaxZoomLevel(adapterZoom(param.get("maxScale").getAsFloat()));
        }

        if (param.has("showBlockedRoad")) {
            map.showBlockedRoad(param.get("showBlockedRoad").getAsBoolean());
        }

        if (param.has("indoorQueryBox")) {
            JsonObject indoorQueryBox = param.get("indoorQueryBox").getAsJsonObject();
            if (indoorQueryBox != null) {
                // Each missing edge defaults to 0.3 for the minimum or 0.7 for the maximum.
                float minX = indoorQueryBox.has("minX") ? indoorQueryBox.get("minX").getAsFloat() : 0.3f;
                float minY = indoorQueryBox.has("minY") ? indoorQueryBox.get("minY").getAsFloat() : 0.3f;
                float maxX = indoorQueryBox.has("maxX") ? indoorQueryBox.get("maxX").getAsFloat() : 0.7f;
                float maxY = indoorQueryBox.has("maxY") ? indoorQueryBox.get("maxY").getAsFloat() : 0.7f;
                map.setIndoorQueryBox(minX, minY, maxX, maxY);
            }
        }

        updateUiSettings(map, param);
        setScalePosition(map, param);
        updateIndoors(map, param);

        // 1 and 3 go to setMapType; any other number is passed to setCustomMapStylePath as its
        // decimal string, e.g. 5 becomes "5".
        if (param.has("layerStyle")) {
            int layerStyle = param.get("layerStyle").getAsInt();
            switch (layerStyle) {
                case 1:
                    map.setMapType(1);
                    break;
                case 3:
                    map.setMapType(3);
                    break;
                default:
                    map.setCustomMapStylePath(String.valueOf(layerStyle));
                    break;
            }
        }

        // Applied after layerStyle, so a non-empty mapStyle replaces a style path set from
        // layerStyle in the same call.
        if (param.has("mapStyle")) {
            String mapStyle = param.get("mapStyle").getAsString();
            if (!TextUtils.isEmpty(mapStyle)) {
                map.setCustomMapStylePath(mapStyle);
            }
        }

        // Only fields present in param change the camera; all others keep their current values.
        if (isReset) {
            float curRotate;
            float curSkew;
            double curCenterLatitude;
            double curCenterLongtitude;
            CameraPosition cameraPosition = map.getCameraPosition();
            if (cameraPosition != null) {
                curRotate = cameraPosition.bearing > 0 ? 360 - cameraPosition.bearing : 0;
                curSkew = cameraPosition.tilt;
                curCenterLatitude = cameraPosition.target.latitude;
                curCenterLongtitude = cameraPosition.target.longitude;
            } else {
                msiContext.onError(1201, "CameraPosition is null");
                return;
            }

            float rotate = curRotate;
            float skew = curSkew;
            double centerLatitude = curCenterLatitude;
            double centerLongtitude = curCenterLongtitude;
            boolean hasChange = false;
            // The stored scale field is updated too, so later camera calls without scale keep this
            // value.
            if (param.has("scale")) {
                scale = param.get("scale").getAsFloat();
                hasChange = true;
            }
            if (param.has("rotate")) {
                rotate = param.get("rotate").getAsFloat();
                hasChange = true;
            }
            if (param.has("skew")) {
                skew = param.get("skew").getAsFloat();
                hasChange = true;
            }
            // The center moves only when both coordinates are present and pass isValidLatLng.
            if (param.has("centerLatitude") && param.has("centerLongitude")) {
                double latitude = param.get("centerLatitude").getAsDouble();
                double longitude = param.get("centerLongitude").getAsDouble();
                if (MapJsonUtils.isValidLatLng(latitude, longitude)) {
                    centerLatitude = latitude;
                    centerLongtitude = longitude;
                    hasChange = true;
                }
            }
            // With no camera field present, the camera is not touched at all.
            if (hasChange) {
                updateCamera(centerLatitude, centerLongtitude, scale, skew, rotate);
            }
        } else {
            // First setup fits the camera to includePoints only when there are at least two
            // entries; includeMapPointsForCreate still filters invalid ones.
            if (param.has("includePoints") && param.get("includePoints").getAsJsonArray().size() >= 2) {
                includeMapPointsForCreate(mapView, msiContext, param);
            }

            // Listeners are built for every engine mode but attached here only in DEFAULT mode;
            // otherwise they wait for resumeListener.
            initListener(mapId);

            if (engineMode == EngineMode.DEFAULT) {
                initMapListener();
            }

            initMapInfoWindow(msiContext, pageId);
        }

        dealShowLocation(mapView, msiContext, param, isReset);
    }

    /**
     * Builds the starting camera with defaults center 39.92, 116.46, scale 16, rotate 0 and skew
     * 0. It must run before onCreateView to take effect; rotate 90 becomes bearing -90.
     */
    public void initPosition(JsonObject param) {
        double centerLatitude = param.has("centerLatitude") ? param.get("centerLatitude").getAsDouble() : 39.92;
        double centerLongtitude = param.has("centerLongitude") ? param.get("centerLongitude").getAsDouble() : 116.46;
        scale = param.has("scale") ? param.get("scale").getAsFloat() : 16;
        float rotate = param.has("rotate") ? param.get("rotate").getAsFloat() : 0;
        float skew = param.has("skew") ? param.get("skew").getAsFloat() : 0;

        LatLng center = new LatLng(centerLatitude, centerLongtitude);
        initPosition = new CameraPosition(center, scale, skew, -rotate);
    }

    // tencent 传入 3-20, meituan 传入 2-19
    private float adapterZoom(float zoom) {
        if (zoomMode == ZoomMode.MEITUAN) {
            if (zoom > 19) {
                zoom = 19;
            } else if (zoom < 2) {
                zoom = 2;
            }
        } else {
            if (zoom > 20) {
                zoom = 20;
            } else if (zoom < 3) {
                zoom = 3;
            }
        }
        return zoom;
    }

    /**
     * Needs both offsets. Y is negated, and a pair of zeros leaves the position unchanged; for the
     * second provider type 5 more is subtracted. E.g. X 10, Y 20 gives left dpToPx(10) and bottom
     * dpToPx(-20), or dpToPx(-25).
     */
    private void setScalePosition(MTMap map, JsonObject param) {
        if (param.has("scaleOffsetX") && param.has("scaleOffsetY")) {
            int scaleOffsetX = param.get("scaleOffsetX").getAsInt();
            int scaleOffsetY = -param.get("scaleOffsetY").getAsInt();
            if (scaleOffsetX == 0 && scaleOffsetY == 0) {
                return;
            }

            if (selectedMapType.equals("tencent")) {
                scaleOffsetY = scaleOffsetY - 5;
            }

            int left = DisplayUtils.dpToPx(scaleOffsetX);
            int bottom = DisplayUtils.dpToPx(scaleOffsetY);
            map.getUiSettings().setScaleViewPositionWithMargin(0, 0, bottom, left, 0);
        }
    }

    /**
     * indoorFloor uses the script's reversed order: with four floor names, index 0 becomes engine
     * floor 3. It is ignored until an indoor event has filled msiFloorNames.
     */
    private void updateIndoors(MTMap map, JsonObject param) {
        if (param.has("enableIndoor")) {
            map.setIndoorEnabled(param.get("enableIndoor").getAsBoolean());
        }
        if (param.has("enableIndoorLevelPick")) {
            map.setIndoorLevelPickerEnabled(param.get("enableIndoorLevelPick").getAsBoolean());
        }
        if (param.has("indoorZoomLevel")) {
            map.setIndoorEntranceZoomLevel(param.get("indoorZoomLevel").getAsDouble());
        }

        if (param.has("indoorFloor") && msiFloorNames != null) {
            map.setIndoorFloor(msiFloorNames.size() - 1 - param.get("indoorFloor").getAsInt());
        }
    }

    /**
     * Only keys present in param change a setting. logoPosition outside 0..5 falls back to 0, and
     * each call turns the zoom controls off whatever param says.
     */
    private void updateUiSettings(MTMap map, JsonObject param) {
        UiSettings settings = map.getUiSettings();
        if (settings == null) {
            return;
        }
        if (param.has("enableZoom")) {
            settings.setZoomGesturesEnabled(param.get("enableZoom").getAsBoolean());
        }
        if (param.has("enableScroll")) {
            settings.setScrollGesturesEnabled(param.get("enableScroll").getAsBoolean());
        }
        if (param.has("enableRotate")) {
            settings.setRotateGesturesEnabled(param.get("enableRotate").getAsBoolean());
        }
        if (param.has("showCompass")) {
            settings.setCompassEnabled(param.get("showCompass").getAsBoolean());
        }
        if (param.has("enableOverlooking")) {
            settings.setTiltGesturesEnabled(param.get("enableOverlooking").getAsBoolean());
        }
        if (param.has("showScale")) {
            settings.setScaleControlsEnabled(param.get("showScale").getAsBoolean());
        }
        if (param.has("logoPosition")) {
            int logoPosition = param.get("logoPosition").getAsInt();
            if (logoPosition < 0 || logoPosition > 5) {
                logoPosition = 0;
            }
            settings.setLogoPosition(logoPosition);
        }
        if (param.has("enableScaleByMapCenter")) {
            settings.setGestureScaleByMapCenter(param.get("enableScaleByMapCenter").getAsBoolean());
        }
        settings.setZoomControlsEnabled(false);
    }

    /**
     * Applies location style, lazily creates the location manager, and starts or stops the
     * location display according to showLocation. Built-in location restarts only when data
     * changed and there is no locationKey; the external source is registered at the end.
     */
    private void dealShowLocation(MsiMapView view, MapContext msiContext2, JsonObject param, boolean isReset) {
        LocationStyleHelper locationSetHelper = new LocationStyleHelper(view);
        if (!isReset) {
            // On first setup in DEFAULT mode the style helper is applied once before any flags are
            // handled.
            if (engineMode == EngineMode.DEFAULT)
                locationSetHelper.apply();
        }

        if (locationManager == null) {
            locationManager = new MsiMapLocationManager(msiContext2);
        }

        if (param.has("showAccuracy")) {
            if (engineMode == EngineMode.DEFAULT) {
                // showAccuracy is applied only in DEFAULT mode, and apply() runs again to push it.
                locationSetHelper.setShowAccuracy(param.get("showAccuracy").getAsBoolean());
                locationSetHelper.apply();
            }
        }

        if (param.has("showLocation")) {
            // Turning on marks data as changed, so built-in location restarts below even if it was
            // already running.
            if (param.get("showLocation").getAsBoolean()) {
                isShowLocation = true;
                //用来处理从false -> true
                isLocationDataChange = true;
                locationSetHelper.showLocation();
            } else {
                // Turning off stops built-in location, marks the external source unavailable when
                // locationKey is set, and hides the marker.
                isShowLocation = false;
                locationManager.setShowLocation(false);
                if (!TextUtils.isEmpty(locationKey)) {
                    checkExtLocationStatus(false);
                }

                locationManager.stopLocation(msiContext2);
                locationSetHelper.hideLocation();
            }
        }

        // With a locationKey the flag stays set, since built-in location does not start in that
        // case.
        if (isLocationDataChange) {
            if (isShowLocation) {
                if (TextUtils.isEmpty(locationKey)) {
                    isLocationDataChange = false;
                    startLocation();
                }
            }
        }

        // Re-registers the external source on every call while location is shown with a
        // locationKey.
        setExtLocationSource(view);
    }

    /**
     * Each call registers a fresh proxy under locationKey and then marks the external source
     * available.
     */
    public void setExtLocationSource(MsiMapView mapView) {
        if (isShowLocation && !TextUtils.isEmpty(locationKey)) {
            getExtLocationSource(mapView);
            checkExtLocationStatus(true);
        }
    }

    /**
     * Sends map.bindmaperror with errCode and errMsg; the event is dropped when no event listener
     * is set.
     */
    private void createMapErrorJsonObject(int code, String msg) {
        JsonObject mapBindMapErrorObj = new JsonObject();
        try {
            mapBindMapErrorObj.addProperty("errCode", code);
            mapBindMapErrorObj.addProperty("errMsg", msg);
        } catch (JsonIOException e) {
            e.printStackTrace();
        }
        if (eventListener != null)
            eventListener.notifyServiceSubscribeUIEventHandler("map.bindmaperror", mapBindMapErrorObj);
    }

    /**
     * Pushes strategy, show flag, token and business name to the manager before starting, so
     * values changed through setToken or setLocationStrategy apply on restart. Code 200 fixes go
     * to the map's location listener; any other code becomes map.bindmaperror.
     */
    private void startLocation() {
        locationManager.setLocationStrategy(locationStrategy);
        locationManager.setShowLocation(isShowLocation);
        locationManager.setToken(token);
        locationManager.setBusinessName(businessName);
        locationManager.startLocation(new MsiMapLocationManager.OnLocationListener() {
            @Override
            public void onLocation(MsiLocation loc, int code, int subCode) {
                if (code == 200) {
                    if (userLocationChangedListener != null && loc != null) {
                        MapLocation mapLocation = createMapLocation(loc);

                        userLocationChangedListener.onLocationChanged(mapLocation);
                    }
                } else {
                    handleLocationError(code);

                }

            }
        });
    }

    /**
     * E.g. 402 gives "location strategy error"; unknown codes keep their own number with a generic
     * message.
     */
    private void handleLocationError(int code) {
        switch (code) {
            case 400:
                createMapErrorJsonObject(400, "location no permission");
                break;
            case 401:
                createMapErrorJsonObject(401, "show location is false");
                break;
            case 402:
                createMapErrorJsonObject(402, "location strategy error");
                break;
            case 403:
                createMapErrorJsonObject(403, "activity has been destroy");
                break;
            default:
                createMapErrorJsonObject(code, "location error");
                break;
        }
    }

    /**
     * Wraps a fix as the engine's MapLocation; bearing comes from direction, and accuracy is
     * converted from dp to pixels on each read.
     */
    MapLocation createMapLocation(final MsiLocation loc) {
        return new MapLocation() {
            @Override
            public double getLatitude() {
                return loc.latitude;
            }

            @Override
            public double getLongitude() {
                return loc.longitude;
            }

            @Override
            public double getAltitude() {
                return loc.altitude;
            }

            @Override
            public float getSpeed() {
                return loc.speed;
            }

            @Override
            public float getBearing() {
                return loc.direction;
            }

            @Override
            public float getAccuracy() {
                return DisplayUtils.dpToPxFloat(loc.accuracy);
            }
        };
    }

    /**
     * Looks up the external manager by reflection and flips its availability; any failure,
     * including a missing class, is only logged.
     */
    private void checkExtLocationStatus(boolean isAvailable) {
        try {
            Class<?> managerClass = Class.forName("com.meituan.map.extlocationsource.ExtLocationManager");
            Method singletonMethod = null;
            singletonMethod = managerClass.getMethod("getInstance");
            Object singleton = singletonMethod.invoke(null);
            Method setProvider = managerClass.getDeclaredMethod("changeLocationStatus", boolean.class);
            setProvider.invoke(singleton, isAvailable);
        } catch (NoClassDefFoundError | Exception e) {
            // 容错，仅记录日志
            LogUtil.warn(e.toString());
        }

    }

    /**
     * 移动地图视角
     *
     * @param latitude
     * @param longitude
     */
    private void updateCamera(double latitude, double longitude, float scale, float skew, float rotate) {
        if (mtMap != null) {
            // Passes -rotate as the bearing, the same convention as setCamera.
            mtMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(latitude, longitude), scale, skew, -rotate)));
        }
    }

    /**
     * The context's activity becomes this view's Android Context, so the MapContext must already
     * hold an activity.
     */
    public MsiMapView(@NonNull MapContext context) {
        super(context.getActivity());
        this.msiContext = context;
    }

    /**
     * msiContext stays null until setMsiMapContext is called, so getPlatform falls back to MSI and
     * reportOcean does nothing.
     */
    public MsiMapView(@NonNull Context context) {
        super(context);
    }

    /**
     * An equal token is ignored; a different one marks location for restart on the next
     * dealShowLocation.
     */
    public void setToken(String token) {
        if (this.token.equals(token)) return;

        isLocationDataChange = true;
        this.token = token;
    }

    /**
     * An equal strategy is ignored; a different one marks location for restart on the next
     * dealShowLocation.
     */
    public void setLocationStrategy(int mLocationStrategy) {
        if (this.locationStrategy == mLocationStrategy) return;

        isLocationDataChange = true;
        this.locationStrategy = mLocationStrategy;
    }

    /**
     * Builds every map listener for mapId plus the location source; attaching them is left to
     * initMapListener or resumeListener. Each listener captures mapId, so every event it sends
     * carries that id.
     */
    private void initListener(final int mapId) {
        onCameraChangeListener = new OnCameraChangeExtraListener2() {

            // Records whether a "begin" was sent; compareAndSet yields one begin per camera change
            // and one end per begin.
            final AtomicBoolean mOnCameraChangeStartedCalled = new AtomicBoolean(false);
            // A single JsonObject is reused for every camera event from this listener, so fields
            // are removed and re-added each time and handlers receive the same instance.
            final JsonObject resJson = new JsonObject();
            @Override
            public void onCameraChange(CameraPosition position,
                                       boolean isGesture, CameraMapGestureType mapGestureType) {
                if (mOnCameraChangeStartedCalled.compareAndSet(false, true)) {
                    // The region is taken from this view's own map at the start of the change.
                    Map nativeRegion = MsiMapView.this.getNativeRegion(MsiMapView.this);

                    JsonObject respJson = new JsonParser().parse(new Gson().toJson(nativeRegion)).getAsJsonObject();

                    // Stores the gesture flag so later changes report only when it flips.
                    lastIsGesture = isGesture;
                    resJson.remove("mapId");
                    resJson.addProperty("mapId", mapId);
                    resJson.remove("type");
                    resJson.addProperty("type", "begin");
                    resJson.addProperty("causedBy", isGesture ? "gesture" : "update");
                    String causedBy = "none";
                    if (isGesture) {
                        switch (mapGestureType) {
                            case PAN: // 拖动
                                causedBy = "drag";
                                break;
                            case PINCH:// 捏合
                            case DOUBLE_TAP:
                                causedBy = "scale";
                                break;
                            default:
                                causedBy = "other";
                                break;
                        }
                    }
                    resJson.addProperty("mtCausedBy", causedBy); // 增加地图侧 causedBy 传递事件类型
                    resJson.remove("rotate");
                    resJson.remove("skew");
                    resJson.remove("scale");
                    // A begin carries the region under mtRegion and drops rotate, skew and scale
                    // left over from the previous end.
                    resJson.remove("mtRegion");
                    resJson.add("mtRegion", respJson);
                    eventListener.notifyServiceSubscribeUIEventHandler("map.bindregionchange", resJson);
                    eventListener.notifyServiceSubscribeUIEventHandler("map.bindcamerachange", resJson);
                }else {
                    // During a change, a "process" event goes only to bindcamerachange and only
                    // when the cause switches between gesture and update, e.g. a pan followed by a
                    // programmatic move.
                    if(lastIsGesture != isGesture){
                        lastIsGesture=isGesture;
                        resJson.remove("mapId");
                        resJson.addProperty("mapId", mapId);
                        resJson.remove("type");
                        resJson.addProperty("type", "process");
                        resJson.addProperty("causedBy", isGesture ? "gesture" : "update");
                        String causedBy = "none";
                        if (isGesture) {
                            switch (mapGestureType) {
                                case PAN: // 拖动
                                    causedBy = "drag";
                                    break;
                                case PINCH:// 捏合
                                case DOUBLE_TAP:
                                    causedBy = "scale";
                                    break;
                                default:
                                    causedBy = "other";
                                    break;
                            }
                        }
                        resJson.addProperty("mtCausedBy", causedBy); // 增加地图侧 causedBy 传递事件类型
                        resJson.remove("rotate");

                        resJson.remove("skew");

                        resJson.remove("scale");

                        // Process events carry no region.
                        resJson.remove("mtRegion");
                        eventListener.notifyServiceSubscribeUIEventHandler("map.bindcamerachange",resJson);
                    }
                }
            }

            @Override
            public void onCameraChangeFinish(CameraPosition position,boolean isGesture,CameraMapGestureType mapGestureType) {
                // Ends only a change that had a begin, then re-arms the begin for the next change.
                if (mOnCameraChangeStartedCalled.compareAndSet(true, false)) {
                    Map nativeRegion = MsiMapView.this.getNativeRegion(MsiMapView.this);

                    JsonObject respJson = new JsonParser().parse(new Gson().toJson(nativeRegion)).getAsJsonObject();

                    // Stores the final zoom so later setCamera calls without scale keep it.
                    scale = position.zoom;
                    resJson.remove("mapId");
                    resJson.addProperty("mapId", mapId);
                    resJson.remove("type");
                    resJson.addProperty("type", "end");
                    resJson.remove("causedBy");
                    // Non-gesture ends report causedBy "update"; gestures report drag or scale,
                    // and any other gesture reports "mtGesture" with mtCausedBy "other".
                    String causedBy = "update";
                    String mtCausedBy = "none";
                    if (isGesture) {
                        switch (mapGestureType) {
                            case PAN: // 拖动
                                causedBy = "drag";
                                mtCausedBy = "drag";
                                break;
                            case PINCH:// 捏合
                            case DOUBLE_TAP: //双击
                                causedBy = "scale";
                                mtCausedBy = "scale";
                                break;
                            default:
                                causedBy = "mtGesture";
                                mtCausedBy = "other";
                                break;
                        }
                    }
                    resJson.addProperty("causedBy", causedBy);

                    resJson.addProperty("mtCausedBy", mtCausedBy); // 增加地图侧 causedBy 传递事件类型

                    resJson.remove("centerLocation");
                    JsonObject locationObj = new JsonObject();
                    locationObj.addProperty("latitude", position.target.latitude);
                    locationObj.addProperty("longitude", position.target.longitude);
                    resJson.add("centerLocation", locationObj);
                    resJson.remove("rotate");
                    // Same bearing-to-rotate conversion as getRotate.
                    float rotate = position.bearing > 0 ? 360 - position.bearing : 0;
                    resJson.addProperty("rotate", rotate);
                    resJson.remove("skew");
                    resJson.addProperty("skew", position.tilt);
                    resJson.remove("scale");
                    resJson.addProperty("scale", position.zoom);
                    resJson.remove("mtRegion");
                    resJson.add("mtRegion", respJson);
                    eventListener.notifyServiceSubscribeUIEventHandler("map.bindregionchange", resJson);
                    eventListener.notifyServiceSubscribeUIEventHandler("map.bindcamerachange", resJson);
                }
            }
        };

        onMapLoadedListener = new MTMap.OnMapLoadedListener() {
            public void onMapLoaded() {
                mapLoaded = true;
                // jsInsertTime is set by setRaptorTime type 0 and turned into -1 on page pause, so
                // load time is reported only when no pause happened in between.
                if (jsInsertTime > 0) {
                    raptorSend(jsInsertTime, System.currentTimeMillis(), "MTMapMSIFSMapReadyTime");
                }
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("mapId", mapId);
                eventListener.notifyServiceSubscribeUIEventHandler("map.bindloaded", jsonObject);

                if (nativeMapLoadedListener != null) {
                    nativeMapLoadedListener.onNativeMapLoaded();
                }
            }
        };

        // Returns true in every case. Each click raises the marker by one z-index, e.g. three
        // clicks on a z 0 marker leave it at 3, and a BYCLICK info window is opened.
        onMarkerClickListener = new MTMap.OnMarkerClickListener() {
            public boolean onMarkerClick(Marker marker) {
                if (marker == null || marker.getObject() == null) {
                    return true;
                }

                if (!(marker.getObject() instanceof JsonObject)) {
                    return true;
                }

                marker.setZIndex(marker.getZIndex() + 1);

                // The payload is the JsonObject stored on the marker itself, so mapId is added to
                // that object permanently.
                JsonObject object = (JsonObject) marker.getObject();
                object.addProperty("mapId", mapId);
                int markerId = object.has("id") ? object.get("id").getAsInt() : -1;
                MsiMarker msiMarker = getMarkers().get(markerId);
                if (msiMarker != null && TextUtils.equals(msiMarker.infoWindowDisplay, "BYCLICK")) {
                    msiMarker.showInfoWindow();
                }

                eventListener.notifyServiceSubscribeUIEventHandler("map.bindmarkerclick", object);
                return true;
            }
        };

        onMarkerSelectChangeListener = new MTMap.OnMarkerSelectChangeListener() {
            @Override
            public void onSelected(Marker marker) {
                if (marker == null || marker.getObject() == null) {
                    return;
                }
                if (marker.getObject() instanceof JsonObject) {
                    JsonObject object = (JsonObject) marker.getObject();
                    object.addProperty("mapId", mapId);
                    eventListener.notifyServiceSubscribeUIEventHandler("map.bindmarkerselect", object);
                }
            }

            @Override
            public void onDeselected(Marker marker) {
                if (marker == null || marker.getObject() == null) {
                    return;
                }
                if (marker.getObject() instanceof JsonObject) {
                    JsonObject object = (JsonObject) marker.getObject();
                    object.addProperty("mapId", mapId);
                    eventListener.notifyServiceSubscribeUIEventHandler("map.bindmarkerdeselect", object);
                }
            }
        };

        // Answers every resume() call queued in REUSE mode once the reused engine draws its first
        // frame, leaving the queue empty.
        onReuseMapFirstFrameRenderListener = new OnReusedMapFirstRenderFinishListener() {
            @Override
            public void onReusedMapFirstRenderFinish() {
                MapContext firstcontext = resumeCbkQueue.poll();
                while (firstcontext != null) {
                    firstcontext.onSuccess("First frame render finished!");
                    LogUtil.log("First frame render finished!");

                    firstcontext = resumeCbkQueue.poll();
                }
                LogUtil.log("The Resume Callback Queue is empty.");
            }
        };

        // Hides every BYCLICK info window before sending map.bindclick, the counterpart of the
        // marker click that opens them.
        onMapClickListener = new MTMap.OnMapClickListener() {
            public void onMapClick(LatLng arg0) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("mapId", mapId);
                jsonObject.addProperty("latitude", arg0.latitude);
                jsonObject.addProperty("longitude", arg0.longitude);
                SparseArray<MsiMarker> msiMarkers = getMarkers();
                for (int i = 0; i < msiMarkers.size(); i++) {
                    MsiMarker msiMarker = msiMarkers.get(msiMarkers.keyAt(i));
                    if (msiMarker != null && TextUtils.equals(msiMarker.infoWindowDisplay, "BYCLICK")) {
                        msiMarker.hideInfoWindow();
                    }
                }
                eventListener.notifyServiceSubscribeUIEventHandler("map.bindclick", jsonObject);
            }
        };

        // Copies the POI's name, id, extra data, position, parent id, floor details, indoor id and
        // render info into map.bindpoiclick.
        onMapPoiClickListener = new MTMap.OnMapPoiClickListener() {
            @Override
            public void onMapPoiClick(MapPoi mapPoi) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("name", mapPoi.getName());
                jsonObject.addProperty("id", mapPoi.getId());
                jsonObject.addProperty("extra", mapPoi.getExtraData());
                jsonObject.addProperty("latitude", mapPoi.getPosition().latitude);
                jsonObject.addProperty("longitude", mapPoi.getPosition().longitude);
                jsonObject.addProperty("mapId", mapId);
                jsonObject.addProperty("parentId", mapPoi.getParentID());
                jsonObject.addProperty("floorName", mapPoi.getFloorName());
                jsonObject.addProperty("floorNum", mapPoi.getFloorNum());
                jsonObject.addProperty("indoorId", mapPoi.getIndoorId());
                jsonObject.addProperty("dataSource", mapPoi.getDataSource());
                jsonObject.addProperty("renderKind", mapPoi.getRenderKind());
                jsonObject.addProperty("renderSource", mapPoi.getRenderSourceLayer());
                eventListener.notifyServiceSubscribeUIEventHandler("map.bindpoiclick", jsonObject);
            }
        };

        onMapAoiClickListener = new MTMap.OnMapAoiClickListener() {
            @Override
            public void onMapAoiClick(MapAoi mapAoi, LatLng latLng) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("name", mapAoi.getName());
                jsonObject.addProperty("id", mapAoi.getId());
                jsonObject.addProperty("extra", mapAoi.getExtraData());
                jsonObject.addProperty("latitude", latLng.latitude);
                jsonObject.addProperty("longitude", latLng.longitude);
                jsonObject.addProperty("mapId", mapId);
                jsonObject.addProperty("renderSource", mapAoi.getRenderSourceLayer());
                eventListener.notifyServiceSubscribeUIEventHandler("map.bindaoiclick", jsonObject);
            }
        };

        // Finds the script id by comparing engine polyline ids across polyLines; it stays -1 when
        // nothing matches, and when several match the last one wins. Flow lines are not searched.
        onPolylineClickListener = new MTMap.OnPolylineClickListener() {
            @Override
            public void onPolylineClick(Polyline polyline, LatLng latLng) {
                JsonObject jsonObject = new JsonObject();
                int polylineId = -1;
                for (int i = 0; i < polyLines.size(); i++) {
                    MsiPolyline msiPolyline = polyLines.get(i);
                    if (msiPolyline != null) {
                        if (msiPolyline.getPolyline() != null) {
                            if (msiPolyline.getPolyline().getId().equals(polyline.getId())) {
                                polylineId = msiPolyline.getId();
                            }
                        }
                    }
                }
                jsonObject.addProperty("id", polylineId);
                jsonObject.addProperty("mapId", mapId);
                eventListener.notifyServiceSubscribeUIEventHandler("map.bindpolylineclick", jsonObject);
            }
        };

        // The script id is the SparseArray key of the matching polygon, or -1 when none matches.
        onPolygonClickListener = new MTMap.OnPolygonClickListener() {
            @Override
            public void onPolygonClick(Polygon polygon) {
                JsonObject jsonObject = new JsonObject();
                int polyId = -1;
                for (int i = 0; i < polygons.size(); i++) {
                    int polygonId = polygons.keyAt(i);
                    MsiPolygon msiPolygon = polygons.get(polygonId);
                    if (msiPolygon != null) {
                        if (msiPolygon.getPolygon() != null) {
                            if (msiPolygon.getPolygon().getId().equals(polygon.getId())) {
                                polyId = polygonId;
                            }
                        }
                    }
                }
                jsonObject.addProperty("id", polyId);
                jsonObject.addProperty("mapId", mapId);
                eventListener.notifyServiceSubscribeUIEventHandler("map.bindpolygonclick", jsonObject);
            }
        };

        // Each indoor state is sent with the JSON built by handleIndoorInfo, which also refreshes
        // msiFloorNames.
        onIndoorStateListener = new OnIndoorStateListener() {
            @Override
            public void onIndoorShow(IndoorBuilding indoorBuildingInfo) {
                JsonObject jsonObject = handleIndoorInfo(mapId, indoorBuildingInfo);
                eventListener.notifyServiceSubscribeUIEventHandler("map.bindindoorshow", jsonObject);
            }

            @Override
            public void onIndoorChange(IndoorBuilding indoorBuildingInfo) {
                JsonObject jsonObject = handleIndoorInfo(mapId, indoorBuildingInfo);
                eventListener.notifyServiceSubscribeUIEventHandler("map.bindindoorchange", jsonObject);
            }

            @Override
            public void onIndoorHide(IndoorBuilding indoorBuildingInfo) {
                JsonObject jsonObject = handleIndoorInfo(mapId, indoorBuildingInfo);
                eventListener.notifyServiceSubscribeUIEventHandler("map.bindindoorhide", jsonObject);
            }
        };

        onMapLongClickListener = new MTMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("latitude", latLng.latitude);
                jsonObject.addProperty("longitude", latLng.longitude);
                jsonObject.addProperty("mapId", mapId);
                eventListener.notifyServiceSubscribeUIEventHandler("map.bindlongclick", jsonObject);
            }
        };

        // Sends the marker's stored payload, with mapId added, as map.bindcallouttap; markers
        // without a payload are ignored.
        onInfoWindowClickListener = new MTMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                if (marker.getObject() == null) {
                    return;
                }
                JsonObject object = (JsonObject) marker.getObject();
                object.addProperty("mapId", mapId);
                eventListener.notifyServiceSubscribeUIEventHandler("map.bindcallouttap", object);
            }

            @Override
            public void onInfoWindowClickArea(int i, int i1, int i2, int i3) {

            }
        };

        // The location source is rebuilt as well, replacing any from an earlier initListener call.
        initLocationSource();
    }


    /**
     * Attaches the listeners built by initListener, so it must run after it. The location source
     * goes to the map last, after which the map can activate it.
     */
    private void initMapListener() {
        mapView.setOnReusedMapFirstRenderFinishListener(onReuseMapFirstFrameRenderListener);
        mtMap.setOnCameraChangeListener(onCameraChangeListener);
        mtMap.setOnMapLoadedListener(onMapLoadedListener);
        mtMap.setOnMarkerClickListener(onMarkerClickListener);
        mtMap.setOnMarkerSelectChangeListener(onMarkerSelectChangeListener);
        mtMap.setOnMapClickListener(onMapClickListener);
        mtMap.setOnMapPoiClickListener(onMapPoiClickListener);
        mtMap.setOnMapAoiClickListener(onMapAoiClickListener);
        mtMap.setOnPolylineClickListener(onPolylineClickListener);
        mtMap.setOnPolygonClickListener(onPolygonClickListener);
        // Indoor events go through setIndoorListener's adapter, which turns the engine's focus,
        // activate and deactivate calls into show, change and hide.
        setIndoorListener(onIndoorStateListener);
        mtMap.setOnMapLongClickListener(onMapLongClickListener);
        mtMap.setOnInfoWindowClickListener(onInfoWindowClickListener);
        mtMap.setLocationSource(locationSource);
    }

    /**
     * activate and deactivate simply store and clear the map's listener, which every location push
     * then checks.
     */
    private void initLocationSource() {
        locationSource = new LocationSource() {
            @Override
            public void activate(LocationSource.OnLocationChangedListener activate) {
                userLocationChangedListener = activate;
            }

            @Override
            public void deactivate() {
                userLocationChangedListener = null;
            }
        };
    }

    /**
     * Lists are reversed for the script: engine floors [B1, F1, F2] are sent as [F2, F1, B1], and
     * activeFloorIndex is mirrored the same way, e.g. active index 0 of 3 becomes 2. Floor names
     * are also cached in msiFloorNames.
     */
    private JsonObject handleIndoorInfo(int mapId, IndoorBuilding indoorBuildingInfo) {
        JsonObject jsonObject = new JsonObject();
        if (indoorBuildingInfo != null) {
            jsonObject.addProperty("mapId", mapId);
            jsonObject.addProperty("id", indoorBuildingInfo.getPoiId());
            jsonObject.addProperty("indoorId", indoorBuildingInfo.getBuildingId());
            jsonObject.addProperty("poiName", indoorBuildingInfo.getName());
            if (indoorBuildingInfo.getIndoorLevelList() != null) {
                JsonArray floorNums = new JsonArray();
                List<String> indoorFloorNums = indoorBuildingInfo.getIndoorFloorNums();
                for (int index = indoorFloorNums.size() - 1; index >= 0; index--) {
                    // Floor numbers are parsed as integers; Integer.parseInt throws on any
                    // non-numeric value.
                    floorNums.add(Integer.parseInt(indoorFloorNums.get(index)));
                }
                jsonObject.add("floorNums", floorNums);
            }
            if (indoorBuildingInfo.getIndoorFloorNames() != null) {
                msiFloorNames = indoorBuildingInfo.getIndoorFloorNames();
                JsonArray floorNames = new JsonArray();
                List<String> indoorFloorNames = indoorBuildingInfo.getIndoorFloorNames();
                for (int index = indoorFloorNames.size() - 1; index >= 0; index--) {
                    floorNames.add(indoorFloorNames.get(index));
                }
                jsonObject.add("floorNames", floorNames);
                jsonObject.addProperty("indoorOverviewName", indoorBuildingInfo.getIndoorOverviewName());
                if (indoorFloorNames.size() > 0) {
                    jsonObject.addProperty("activeFloorIndex", indoorFloorNames.size() - indoorBuildingInfo.getActiveIndex() - 1);
                }
            }
            jsonObject.addProperty("defaultFloorIndex", indoorBuildingInfo.getDefaultFloorNum());
        } else {
            msiFloorNames = null;
        }
        return jsonObject;
    }

    /**
     * isFirst marks that a building was just focused, so the next level activation is reported as
     * show and later ones as change. Deactivation reports hide with the last building seen, and
     * every callback returns false.
     */
    public void setIndoorListener(final OnIndoorStateListener onIndoorStateListener) {
        if (mtMap == null) {
            return;
        }
        mtMap.setOnIndoorStateChangeListener(new MTMap.OnIndoorStateChangeListener() {
            IndoorBuilding indoorBuildingInfo = null;
            boolean isFirst = false;

            @Override
            public boolean onIndoorBuildingFocused() {
                isFirst = true;
                return false;
            }

            @Override
            public boolean onIndoorLevelActivated(IndoorBuilding indoorBuilding) {
                if (isFirst) {
                    onIndoorStateListener.onIndoorShow(indoorBuilding);
                    isFirst = false;
                } else {
                    onIndoorStateListener.onIndoorChange(indoorBuilding);
                }
                indoorBuildingInfo = indoorBuilding;
                return false;
            }

            @Override
            public boolean onIndoorBuildingDeactivated() {
                onIndoorStateListener.onIndoorHide(indoorBuildingInfo);
                return false;
            }
        });
    }

    /**
     * Enables several info windows at once and builds callout views through one MsiCalloutBuilder,
     * using the context and pageId given at setup for every later marker.
     */
    private void initMapInfoWindow(final MapContext msiContext2, final int pageId) {
        if (mtMap == null) {
            return;
        }
        mtMap.setMultiInfoWindowEnabled(true);
        mtMap.setInfoWindowAdapter(new MTMap.InfoWindowAdapter() {
            final MsiCalloutBuilder msiCalloutBuilder = new MsiCalloutBuilder();

            @Override
            public View getInfoWindow(Marker marker) {
                return msiCalloutBuilder.getInfoWindow(msiContext2, marker, pageId);
            }

            @Override
            public View getInfoContents(Marker marker) {
                // Returns null because the whole window comes from getInfoWindow.
                return null;
            }
        });
    }

    /**
     * @see MsiMapView#addMarkers(FrameLayout, JsonObject, MapContext)
     * @see MsiMapView#includeMapPoints(MsiMapView, JsonObject, MapContext)
     */
    private final SparseArray<MsiMarker> markers = new SparseArray<>();
    /**
     * These registries are shared with the converter classes, which add and remove entries;
     * cleanUpOverLay empties them all without touching the map itself.
     */
    private final List<MsiPolyline> polyLines = new ArrayList<>();
    private final SparseArray<MsiCircle> circles = new SparseArray<>();
    private final SparseArray<MsiPolygon> polygons = new SparseArray<>();
    /**
     * A copy-on-write list, so iterating it, as getAllOverlay does, sees a snapshot.
     */
    private final List<MsiPolyline> flowLines = new CopyOnWriteArrayList<>();
    private final SparseArray<MsiHeatOverlay> heatOverlays = new SparseArray<>();
    private final SparseArray<MsiRippleView> rippleViews = new SparseArray<>();
    private final HashMap<String, MsiGroundOverlay> groundOverlays = new HashMap<>();
    private final HashMap<Integer, MsiArc> arcs = new HashMap<>();
    /**
     * This getter and the ones below return the live registries, so callers change this view's
     * state directly.
     */
    public SparseArray<MsiMarker> getMarkers() {
        return markers;
    }

    public List<MsiPolyline> getPolyLines() {
        return polyLines;
    }

    public List<MsiPolyline> getFlowLines() {
        return flowLines;
    }

    public SparseArray<MsiCircle> getCircles() {
        return circles;
    }

    public SparseArray<MsiPolygon> getPolygons() {
        return polygons;
    }

    public SparseArray<MsiHeatOverlay> getHeatOverlays() {
        return heatOverlays;
    }

    public SparseArray<MsiRippleView> getRippleViews() {
        return rippleViews;
    }

    public HashMap<String, MsiGroundOverlay> getGroundOverlays() {
        return groundOverlays;
    }

    public HashMap<Integer, MsiArc> getArcs() {
        return arcs;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Teardown is posted to the main looper instead of running inline, so it happens after the
        // current detach has returned.
        MsiMapView.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                onDestroyView();
            }
        });
    }

    /**
     * onDestroy runs even if pausing or stopping the view throws.
     */
    private void onDestroyView() {
        try {
            mapView.onPause();
            mapView.onStop();
        } finally {
            onDestroy();
        }
    }

    /**
     * Created on first use and shared by every instance; it posts to the main looper.
     */
    private static Handler MAIN_HANDLER;

    public static void postOnUiThread(Runnable runnable) {
        if (MAIN_HANDLER == null) {
            MAIN_HANDLER = new Handler(Looper.getMainLooper());
        }
        MAIN_HANDLER.post(runnable);
    }

    /**
     * Order: ripple views, location, external source, registries, then (outside REUSE mode)
     * listeners, map contents and dynamic map, then the view itself, the move-along animators, and
     * finally the context and the reporter.
     */
    private void onDestroy() {
        if (getRippleViews().size() > 0) {
            new MsiRippleViewConverter(mtMap, msiContext, null, getRippleViews()).removeAllRippleView();
        }

        if (locationManager != null) {
            locationManager.stopLocation(msiContext);
        }
        // Dropping these fields stops any later location push from reaching the map.
        if (locationSource != null) {
            locationSource = null;
        }
        if (userLocationChangedListener != null) {
            userLocationChangedListener = null;
        }
        if (!TextUtils.isEmpty(locationKey)) {
            checkExtLocationStatus(false);
        }

        cleanUpOverLay();

        // In REUSE mode the map's listeners and contents are left as they are; only the view is
        // destroyed below.
        if (mtMap != null && engineMode != EngineMode.REUSE) {
            mtMap.setOnMapClickListener(null);
            mtMap.setOnMapLoadedListener(null);
            mtMap.setOnMapLongClickListener(null);
            mtMap.setOnPolylineClickListener(null);
            mtMap.setOnPolygonClickListener(null);
            mtMap.setOnMarkerClickListener(null);
            mtMap.setOnMarkerSelectChangeListener(null);
            mtMap.setOnInfoWindowClickListener(null);
            mtMap.setOnCameraChangeListener(null);
            mtMap.setOnMapPoiClickListener(null);
            mtMap.setLocationSource(null);
            mtMap.setOnIndoorStateChangeListener(null);
            mapView.setOnReusedMapFirstRenderFinishListener(null);
            mtMap.clear();
            removeDynamicMap(false);
        }

        if (mapView != null) {
            mapView.onDestroy();
        }

        // Animators are cancelled only after the map view has been destroyed.
        if (markerAnimationSet.size() != 0) {
            for (int i = 0, size = markerAnimationSet.size(); i < size; i++) {
                int id = markerAnimationSet.keyAt(i);
                MarkerMoveAlongAnimator markerTranslate = markerAnimationSet.get(id);
                markerTranslate.cancel();
            }
        }
        msiContext = null;
        MapReporter.release();
    }

    /**
     * true calls removeDynamicOverlay, as clear does; false calls removeDynamicMap, as onDestroy
     * does. Nothing happens before createDynamicMap has run.
     */
    public void removeDynamicMap(boolean isRemoveOverlay) {
        if (msiDynamicMapConverter == null) {
            return;
        }

        MsiDynamicMap msiDynamicMap = msiDynamicMapConverter.getMsiDynamicMap();
        if (msiDynamicMap != null) {
            if (isRemoveOverlay) {
                msiDynamicMap.removeDynamicOverlay();
            } else {
                msiDynamicMap.removeDynamicMap();
            }
        }
    }

    /**
     * Empties the registries only; callers that also need the map objects gone call mtMap.clear()
     * themselves.
     */
    private void cleanUpOverLay() {
        circles.clear();
        markers.clear();
        polygons.clear();
        polyLines.clear();
        heatOverlays.clear();
        flowLines.clear();
        rippleViews.clear();
        groundOverlays.clear();
        arcs.clear();
    }

    public void setListener(OnEventListener mEventListener) {
        eventListener = mEventListener;
    }

    private OnEventListener eventListener;

    public MTMap getMtMap() {
        return mtMap;
    }

    public AbstractMapView getMapView() {
        return mapView;
    }

    /**
     * Start time for the load metrics: 0 means unset, and a page pause sets -1. raptorSend ignores
     * any start that is not above 0.
     */
    private long jsInsertTime = 0;

    /**
     * Pauses the view and the location manager, and drops the pending load timing so a later load
     * is not measured across the pause.
     */
    @Override
    public void onPagePaused(int pageId) {
        if (mapView != null) {
            mapView.onPause();
        }
        if (locationManager != null) {
            locationManager.onPause();
        }

        jsInsertTime = -1;
    }

    /**
     * Only DEFAULT mode resumes the view here; other modes resume through resume().
     */
    @Override
    public void onPageResume() {
        if (mapView != null && engineMode == EngineMode.DEFAULT) {
            mapView.onResume();
        }
        if (locationManager != null) {
            locationManager.onResume();
        }
    }

    /**
     * Re-attaches listeners and resumes the view. In REUSE mode the reply is deferred by queueing
     * the context until the first rendered frame, and scale is refreshed from the engine;
     * otherwise success is sent at once.
     */
    public void resume(MsiMapView mapView, MapContext msiContext) {
        if (mapView.isDestroy()) {
            msiContext.onError(1201, "MsiMapView is Destroyed");
            return;
        }

        mapView.resumeListener(mapView);
        mapView.getMapView().onResume();

        if (engineMode == EngineMode.REUSE) {
            resumeCbkQueue.offer(msiContext);
            scale = mtMap.getZoomLevel();
        } else {
            msiContext.onSuccess(null);
        }
    }

    /**
     * Attaches only listeners that initListener has already built. The first-frame listener goes
     * on this view's own mapView, and everything else on the given view's map.
     */
    public void resumeListener(MsiMapView mapView) {
        MTMap map = mapView.getMtMap();
        if (onCameraChangeListener != null) {
            map.setOnCameraChangeListener(onCameraChangeListener);
        }
        if (onMapClickListener != null) {
            map.setOnMapClickListener(onMapClickListener);
        }
        if (onMapLoadedListener != null) {
            map.setOnMapLoadedListener(onMapLoadedListener);
        }
        if (onMapLongClickListener != null) {
            map.setOnMapLongClickListener(onMapLongClickListener);
        }
        if (onPolylineClickListener != null) {
            map.setOnPolylineClickListener(onPolylineClickListener);
        }
        if (onPolygonClickListener != null) {
            map.setOnPolygonClickListener(onPolygonClickListener);
        }
        if (onMarkerClickListener != null) {
            map.setOnMarkerClickListener(onMarkerClickListener);
        }
        if (onMarkerSelectChangeListener != null) {
            map.setOnMarkerSelectChangeListener(onMarkerSelectChangeListener);
        }
        if (onInfoWindowClickListener != null) {
            map.setOnInfoWindowClickListener(onInfoWindowClickListener);
        }
        if (onMapPoiClickListener != null) {
            map.setOnMapPoiClickListener(onMapPoiClickListener);
        }
        if (onMapAoiClickListener != null) {
            map.setOnMapAoiClickListener(onMapAoiClickListener);
        }
        if (onIndoorStateListener != null) {
            mapView.setIndoorListener(onIndoorStateListener);
        }
        if (locationSource != null) {
            map.setLocationSource(locationSource);
        }

        if (onReuseMapFirstFrameRenderListener != null) {
            this.mapView.setOnReusedMapFirstRenderFinishListener(onReuseMapFirstFrameRenderListener);
        }
    }

    /**
     * createDynamicMap replaces any earlier converter. Every other action needs one and is skipped
     * with no reply when none exists; unknown actions are ignored as well.
     */
    public void operateDynamicMap(String action, MsiMapView mapView, MapContext msiContext, JsonObject param) {
        if (mapView.isDestroy()) {
            msiContext.onError(1201, "mapView is destroyed");
            return;
        }

        switch (action) {
            case "createDynamicMap":
                msiDynamicMapConverter = new MsiDynamicMapConverter(mapView);
                msiDynamicMapConverter.createDynamicMap(param, msiContext);
                break;
            case "addDynamicMapResources":
                if (msiDynamicMapConverter != null) {
                    msiDynamicMapConverter.addDynamicMapResources(param, msiContext);
                }
                break;
            case "addDynamicMapGeoJSON":
                if (msiDynamicMapConverter != null) {
                    msiDynamicMapConverter.addDynamicMapGeoJSON(param, msiContext);
                }
                break;
            case "removeDynamicMapResources":
                if (msiDynamicMapConverter != null) {
                    msiDynamicMapConverter.removeDynamicMapResources(param, msiContext);
                }
                break;
            case "removeDynamicMap":
                if (msiDynamicMapConverter != null) {
                    msiDynamicMapConverter.removeDynamicMap(param, msiContext);
                }
                break;
            case "updateFeatures":
                if (msiDynamicMapConverter != null) {
                    msiDynamicMapConverter.setFeatureWithGeoJSONKey(param, msiContext);
                }
                break;
            case "removeFeatures":
                if (msiDynamicMapConverter != null) {
                    msiDynamicMapConverter.removeFeatureWithGeoJSONKey(param, msiContext);
                }
                break;
            case "removeAllDynamicGeoJSON":
                if (msiDynamicMapConverter != null) {
                    msiDynamicMapConverter.removeAllGeoJSON(param, msiContext);
                }
                break;
            default:
                break;
        }
    }

    private MsiMapOptions msiMapOptions = null;

    /**
     * Replies with this view's options plus zoomMode, serialised through Gson into a JsonObject.
     */
    public void getMapOptions(MsiMapView mapView, MapContext msiContext) {
        if (mapView.isDestroy()) {
            msiContext.onError(1201, "MsiMapView is Destroyed");
            return;
        }

        msiMapOptions = new MsiMapOptions();
        msiMapOptions.updateOptions(this);
        msiMapOptions.zoomMode(zoomMode);

        String json = new Gson().toJson(msiMapOptions);
        JsonObject resp = new JsonParser().parse(json).getAsJsonObject();
        msiContext.onSuccess(resp);
    }

    /**
     * Passes the view and param to resetOptions; no success reply is sent.
     */
    public void setMapOptions(MsiMapView mapView, MapContext msiContext, JsonObject param) {
        if (mapView.isDestroy()) {
            this.msiContext.onError(1201, "MsiMapView is Destroyed");
            return;
        }

        msiMapOptions = new MsiMapOptions();
        msiMapOptions.resetOptions(mapView, param);
    }

    /**
     * Sends one reply per id: success with the id for each existing marker, an error for each
     * missing one. E.g. ids [1, 2] with only 1 present give one success followed by one error.
     */
    public void selectMarkers(MsiMapView mapView, MapContext msiContext, JsonObject param) {
        if (mapView.isDestroy()) {
            msiContext.onError(1201, "mapView is destroyed");
            return;
        }
        if (!param.has("isSelect") || !param.has("markerIds")) {
            msiContext.onError(1201, "Params Error");
            return;
        }

        boolean isSelect = param.get("isSelect").getAsBoolean();
        JsonArray markerList = param.get("markerIds").getAsJsonArray();
        for (int i = 0; i < markerList.size(); i++) {
            int markerId = markerList.get(i).getAsInt();
            MsiMarker msiMarker = markers.get(markerId);
            if (msiMarker != null && msiMarker.getMarker() != null) {
                msiMarker.select(isSelect);
                JsonObject resp = new JsonObject();
                resp.addProperty("id", markerId);
                msiContext.onSuccess(resp);
            } else {
                msiContext.onError(1201, "Marker: " + markerId + "not Exist");
                continue;
            }
        }

    }

    /**
     * x and y are in dp; they are converted to pixels and truncated to ints before the projection
     * turns them into a coordinate.
     */
    public void fromScreenLocation(MsiMapView mapView, MapContext msiContext, JsonObject param) {
        if (mapView.isDestroy()) {
            msiContext.onError(1201, "mapView is destroyed");
            return;
        }
        if (!param.has("x") || !param.has("y")) {
            msiContext.onError(1201, "X or Y not Exist");
            return;
        }

        Projection projection = mapView.getMtMap().getProjection();
        if (projection == null) {
            msiContext.onError(1201, "Projection is Null");
            return;
        }
        float x = param.get("x").getAsFloat();
        float y = param.get("y").getAsFloat();
        x = DisplayUtils.dpToPxFloat(x);
        y = DisplayUtils.dpToPxFloat(y);
        Point point = new Point((int) x, (int) y);
        LatLng latLng = projection.fromScreenLocation(point);
        if (latLng == null) {
            msiContext.onError(1201, "Convert Error");
            return;
        }
        JsonObject resp = new JsonObject();
        resp.addProperty("latitude", latLng.latitude);
        resp.addProperty("longitude", latLng.longitude);
        msiContext.onSuccess(resp);
    }

    /**
     * Projects each point and keeps only those inside this view's area shrunk by padding [top,
     * right, bottom, left] in dp. Results are in dp, truncated, and carry their input index, so
     * gaps show which points were dropped.
     */
    public void toScreenRegion(MsiMapView mapView, MapContext msiContext, JsonObject param) {
        if (mapView.isDestroy()) {
            msiContext.onError(1201, "mapView is destroyed");
            return;
        }
        if (!param.has("points")) {
            msiContext.onError(1201, "points not exist");
            return;
        }

        Projection projection = mapView.getMtMap().getProjection();
        Context context = msiContext.getActivity();
        // Density from the activity turns pixel results back into dp.
        float ratio = context.getResources().getDisplayMetrics().density;
        if (projection == null) {
            msiContext.onError(1201, "projection is null");
            return;
        }

        int[] padding = {
                0, 0, 0, 0
        };
        if (param.has("padding")) {
            JsonArray paddingArray = param.get("padding").getAsJsonArray();
            // Fewer than four entries leave the remaining sides at 0.
            for (int i = 0; i < paddingArray.size(); ++i) {
                padding[i] = DisplayUtils.dpToPx(paddingArray.get(i).getAsInt());
            }
        }


        JsonObject resp = new JsonObject();
        if (param.has("points")) {
            JsonArray points = new JsonArray();
            JsonArray jsonPoints = param.get("points").getAsJsonArray();
            for (int i = 0; i < jsonPoints.size(); ++i) {
                JsonObject loc = jsonPoints.get(i).getAsJsonObject();
                double latitude = loc.get("latitude").getAsDouble();
                double longitude = loc.get("longitude").getAsDouble();
                Point point = projection.toScreenLocation(new LatLng(latitude, longitude));
                if (point != null && checkPoint(point.x, point.y, padding)) {
                    // E.g. pixel (301, 150) at density 2 gives (150, 75) after truncation.
                    float x = point.x / ratio;
                    float y = point.y / ratio;
                    JsonObject object = new JsonObject();
                    object.addProperty("x", (int) x);
                    object.addProperty("y", (int) y);
                    object.addProperty("index", i);
                    points.add(object);
                }
            }

            resp.add("points", points);
        }

        msiContext.onSuccess(resp);
    }

    /**
     * The bounds are this view's own area, shrunk by padding; points on an edge count as inside.
     */
    private boolean checkPoint(int x, int y, int[] padding) {
        // Padding order is [top, right, bottom, left]; e.g. width 400 with padding [10, 20, 30,
        // 40] accepts x from 40 to 380.
        int left = padding[3];
        int right = getWidth() - padding[1];
        int top = padding[0];
        int bottom = getHeight() - padding[2];
        if (x < left || x > right || y < top || y > bottom) {
            return false;
        }

        return true;
    }

    /**
     * The pixel result is divided by density and truncated, e.g. (301, 151) at density 2 gives
     * (150, 75).
     */
    public void toScreenLocation(MsiMapView mapView, MapContext msiContext, JsonObject param) {
        if (mapView.isDestroy()) {
            msiContext.onError(1201, "mapView is destroyed");
            return;
        }
        if (!param.has("latitude") || !param.has("longitude")) {
            msiContext.onError(1201, "Latitude or Longtitude not exist");
            return;
        }

        Projection projection = mapView.getMtMap().getProjection();
        if (projection == null) {
            msiContext.onError(1201, "Projection is Null");
            return;
        }
        double latitude = param.get("latitude").getAsDouble();
        double longitude = param.get("longitude").getAsDouble();
        Point point = projection.toScreenLocation(new LatLng(latitude, longitude));
        if (point == null) {
            msiContext.onError(1201, "Convert Error");
            return;
        }

        Context context = msiContext.getActivity();
        float ratio = context.getResources().getDisplayMetrics().density;
        float x = point.x / ratio;
        float y = point.y / ratio;
        JsonObject resp = new JsonObject();
        resp.addProperty("x", (int) x);
        resp.addProperty("y", (int) y);
        msiContext.onSuccess(resp);
    }

    /**
     * The end listener is attached after the line is added, and only when an event listener is
     * set. Each end goes both to the caller's context as an event and to the event listener as
     * mapFlowLineAnimEnd.
     */
    public void addFlowLine(MsiMapView mapView, MapContext msiContext, final JsonObject param, final int mapId) {
        if (mapView.isDestroy()) {
            msiContext.onError(1201, "mapView is destroyed");
            return;
        }

        MsiPolylineConverter polylineConverter = new MsiPolylineConverter(mapView.getMtMap(), msiContext, param, mapView.getPolyLines(), mapView.getFlowLines());
        polylineConverter.addFlowLine(param);
        if (eventListener != null) {
            polylineConverter.setAnimateListener(new OnLineAnimateListener() {
                @Override
                public void onAnimateEnd(int id) {
                    JsonObject res = new JsonObject();
                    res.addProperty("id", id);
                    res.addProperty("mapId", mapId);
                    msiContext.onEvent(res);
                    eventListener.notifyServiceSubscribeUIEventHandler("mapFlowLineAnimEnd", res);
                }
            });
        }
        msiContext.onSuccess(null);
    }

    /**
     * No reply is sent from this method; the converter gets the context.
     */
    public void removeLines(MsiMapView mapView, MapContext msiContext, JsonObject param) {
        if (mapView.isDestroy()) {
            msiContext.onError(1201, "mapView is destroyed");
            return;
        }

        MsiPolylineConverter polylineConverter = new MsiPolylineConverter(mapView.getMtMap(), msiContext, param, mapView.getPolyLines(), mapView.getFlowLines());
        polylineConverter.removeFlowLines(param);
    }

    /**
     * No reply is sent from this method; the converter gets the context and the live ripple
     * registry.
     */
    public void addRipples(MsiMapView mapView, MapContext msiContext, JsonObject param) {
        if (mapView.isDestroy()) {
            msiContext.onError(1201, "mapView is destroyed");
            return;
        }

        MsiRippleViewConverter rippleViewConverter = new MsiRippleViewConverter(mapView.getMtMap(), msiContext, param, mapView.getRippleViews());
        rippleViewConverter.convertJsonToMap();
    }

    /**
     * The converter is given the context to answer through.
     */
    public void removeRipples(MsiMapView mapView, MapContext msiContext, JsonObject param) {
        if (mapView.isDestroy()) {
            msiContext.onError(1201, "mapView is destroyed");
            return;
        }

        MsiRippleViewConverter rippleViewConverter = new MsiRippleViewConverter(mapView.getMtMap(), msiContext, param, mapView.getRippleViews());
        rippleViewConverter.removeRippleViews(msiContext);
    }

    /**
     * There is no reply at all when location was never set up. With a locationKey and a known fix,
     * the caller is answered from that fix only. Otherwise the built-in request below answers
     * from its callback.
     */
    public void updateLocation(MsiMapView mapView, MapContext msiContext) {
        if (mapView.isDestroy()) {
            msiContext.onError(1201, "mapView is destroyed");
            return;
        }

        if (locationManager == null) return;
        LatLng loc = mapView.getLocationLatLng();
        if (!TextUtils.isEmpty(locationKey) && loc != null) {
            JsonObject resp = new JsonObject();
            resp.addProperty("code", 200);
            resp.addProperty("latitude", loc.latitude);
            resp.addProperty("longitude", loc.longitude);
            msiContext.onSuccess(resp);
            return;
        }

        // Replies are always onSuccess with a code: 200 with coordinates, 401 passed through, and
        // any other failure mapped to 400. A 200 fix is also pushed to the map's location
        // listener.
        locationManager.requestLocationOnce(msiContext, new MsiMapLocationManager.OnLocationListener() {
            @Override
            public void onLocation(MsiLocation loc, int code, int subCode) {
                JsonObject resp = new JsonObject();
                if (code == 200 && loc != null) {

                    resp.addProperty("code", 200);
                    resp.addProperty("subCode", subCode);
                    resp.addProperty("latitude", loc.latitude);
                    resp.addProperty("longitude", loc.longitude);
                    if (userLocationChangedListener != null) {
                        MapLocation mapLocation = createMapLocation(loc);
                        userLocationChangedListener.onLocationChanged(mapLocation);
                    }
                    msiContext.onSuccess(resp);
                } else if (code == 401) {
                    resp.addProperty("code", 401);
                    resp.addProperty("subCode", subCode);
                    msiContext.onSuccess(resp);
                } else {
                    resp.addProperty("code", 400);
                    resp.addProperty("subCode", subCode);
                    msiContext.onSuccess(resp);
                }
            }
        });
    }

    /**
     * Collects the stored params of markers, circles, polylines and polygons; flow lines are
     * merged into the polylines array. The destroyed check is not made here.
     */
    public void getAllOverlay(MsiMapView mapView, MapContext msiContext) {
        SparseArray<MsiMarker> markers = mapView.getMarkers();
        SparseArray<MsiCircle> circles = mapView.getCircles();
        List<MsiPolyline> polylines = mapView.getPolyLines();
        List<MsiPolyline> flowLines = mapView.getFlowLines();
        SparseArray<MsiPolygon> polygons = mapView.getPolygons();
        JsonArray resultMarkers = new JsonArray();
        JsonArray resultCircles = new JsonArray();
        JsonArray resultLines = new JsonArray();
        JsonArray resultPolygons = new JsonArray();
        for (int i = 0; i < markers.size(); i++) {
            int markerId = markers.keyAt(i);
            MsiMarker msiMarker = markers.get(markerId);
            JsonObject object = msiMarker.getParams();
            resultMarkers.add(object);
        }
        for (int i = 0; i < circles.size(); i++) {
            int circleId = circles.keyAt(i);
            MsiCircle msiCircle = circles.get(circleId);
            JsonObject object = msiCircle.getParams();
            resultCircles.add(object);
        }
        for (int i = 0; i < polylines.size(); i++) {
            MsiPolyline msiPolyline = polylines.get(i);
            JsonObject object = msiPolyline.getParams();
            resultLines.add(object);
        }
        for (int i = 0; i < flowLines.size(); i++) {
            MsiPolyline msiPolyline = flowLines.get(i);
            JsonObject object = msiPolyline.getParams();
            resultLines.add(object);
        }
        for (int i = 0; i < polygons.size(); i++) {
            int polygonId = polygons.keyAt(i);
            MsiPolygon msiPolygon = polygons.get(polygonId);
            JsonObject object = msiPolygon.getParams();
            resultPolygons.add(object);
        }
        JsonObject resp = new JsonObject();
        resp.add("markers", resultMarkers);
        resp.add("circles", resultCircles);
        resp.add("polygons", resultPolygons);
        resp.add("polylines", resultLines);
        msiContext.onSuccess(resp);
    }

    public void setMapkey(String mapkey) {
        this.mapKey = mapkey;
    }

    public void setBiz(String biz) {
        this.biz = biz;
    }

    /**
     * Writes the bitmap as PNG to a new temp file in the image cache directory and replies with
     * its file URI. A null bitmap or a cache path that is a plain file gives 1201, and IO failures
     * reply with the exception text.
     */
    public void takeSnapshot(MsiMapView mapView, final MapContext msiContext) {
        if (mapView.isDestroy()) {
            msiContext.onError(1201, "MsiMapView is Destroyed");
            return;
        }
        MTMap map = mapView.getMtMap();
        if (map == null) {
            msiContext.onError(1201, "MTMap is null");
            return;
        }

        map.getMapScreenShot(new MTMap.OnMapScreenShotListener() {
            public void onMapScreenShot(Bitmap arg0) {
                if (arg0 == null) {
                    msiContext.onError(1201, "bitmap is null");
                    return;
                }
                FileOutputStream fos = null;
                try {
                    final Activity context = msiContext.getActivity();
                    File cacheDir = ImageUtils.getCacheDir((Context) context, (String) null);
                    if (!cacheDir.exists()) {
                        cacheDir.mkdirs();
                    }

                    // mkdirs can fail silently; a path that exists but is not a directory is
                    // rejected here, while one that still does not exist fails in createTempFile
                    // with an IOException.
                    if (cacheDir.exists() && !cacheDir.isDirectory()) {
                        msiContext.onError(1201, "cache dir is not valid");
                        return;
                    }

                    File outputFile = File.createTempFile("MSIMapSnapshot", ".png", cacheDir);
                    fos = new FileOutputStream(outputFile);
                    // Bitmap.compress ignores the quality value for PNG.
                    arg0.compress(Bitmap.CompressFormat.PNG, 100, fos);

                    String uri = Uri.fromFile(outputFile).toString();
                    JsonObject data = new JsonObject();
                    data.addProperty("uri", uri);
                    msiContext.onSuccess(data);
                } catch (IOException e) {
                    msiContext.onError(e.toString());
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }

            // Only onMapScreenShot replies to the caller.
            public void onMapScreenShotWithStatus(Bitmap arg0, int arg1) {
            }
        });
    }

    /**
     * mapStyle is required; animate defaults to false.
     */
    public void setMapStyle(MsiMapView mapView, MapContext msiContext, JsonObject param) {
        if (mapView.isDestroy()) {
            msiContext.onError(1201, "MsiMapView is Destroyed");
            return;
        }
        if (!param.has("mapStyle")) {
            msiContext.onError(1201, "no mapStyle");
            return;
        }
        boolean animate = param.has("animate") && param.get("animate").getAsBoolean();
        mapView.getMtMap().setCustomMapStylePath(param.get("mapStyle").getAsString(), animate);
        msiContext.onSuccess(null);
    }

    /**
     * indoorID must be present and non-empty; floorName defaults to empty and floorNumber to 0.
     */
    public void setIndoorFloor(MsiMapView view, MapContext msiContext, JsonObject param) {
        if (view.isDestroy()) {
            msiContext.onError(1201, "MsiMapView is Destroyed");
            return;
        }
        if (!param.has("indoorID")) {
            msiContext.onError(1201, "no indoorID");
            return;
        }
        String indoorID = param.get("indoorID").getAsString();
        if (TextUtils.isEmpty(indoorID)) {
            msiContext.onError(1201, "indoorID is empty");
            return;
        }
        String floorName = param.has("floorName") ? param.get("floorName").getAsString() : "";
        int floorNum = param.has("floorNumber") ? param.get("floorNumber").getAsInt() : 0;

        mtMap.setIndoorFloor(indoorID, floorName, floorNum);
        msiContext.onSuccess(null);
    }

    /**
     * colorName must be present and non-empty; animate defaults to false.
     */
    public void setMapStyleColor(MsiMapView mapView, final MapContext msiContext, JsonObject param) {
        if (mapView.isDestroy()) {
            msiContext.onError(1201, "MsiMapView is Destroyed");
            return;
        }
        if (!param.has("colorName") || TextUtils.isEmpty(param.get("colorName").getAsString())) {
            msiContext.onError(1201, "no colorName");
            return;
        }
        boolean animate = param.has("animate") && param.get("animate").getAsBoolean();

        String colorName = param.get("colorName").getAsString();
        mapView.getMtMap().setMapStyleColor(colorName, animate);
        msiContext.onSuccess(null);
    }

    /**
     * Removes the dynamic overlay, then every map object, then the registries, and replies
     * success.
     */
    public void clear(MsiMapView mapView, MapContext msiContext) {
        if (mapView.isDestroy()) {
            msiContext.onError(1201, "MsiMapView is Destroyed");
            return;
        }
        removeDynamicMap(true);
        mapView.getMtMap().clear();
        cleanUpOverLay();
        msiContext.onSuccess(null);
    }

    /**
     * The marker must exist and have an animator. The reply carries the animator's index and the
     * marker's current position, which is an empty object when the position is null.
     */
    public void stopMoveAlong(MsiMapView mapView, MapContext msiContext, JsonObject param) {
        if (mapView.isDestroy()) {
            msiContext.onError(1201, "MsiMapView is Destroyed");
            return;
        }

        if (!param.has("markerId")) {
            msiContext.onError(1201, "markerId not found");
            return;
        }
        int markerId = param.get("markerId").getAsInt();
        MsiMarker msiMarker = markers.get(markerId);
        if (msiMarker == null) {
            msiContext.onError(1201, "marker not found");
            return;
        }

        MarkerMoveAlongAnimator markerTranslate = markerAnimationSet.get(markerId);
        if (markerTranslate == null) {
            msiContext.onError(1201, "animator not found");
            return;
        }

        markerTranslate.stop();
        JsonObject result = new JsonObject();
        result.addProperty("code", 200);
        result.addProperty("index", markerTranslate.getIndex());
        JsonObject location = new JsonObject();
        LatLng latLng = markerTranslate.msiMarker.getPosition();
        if (latLng != null) {
            location.addProperty("latitude", latLng.latitude);
            location.addProperty("longitude", latLng.longitude);
        }
        result.add("currentLocation", location);
        msiContext.onSuccess(result);
    }

    /**
     * Animates the marker along the points of a polyline resolved from "polyline"; an earlier
     * animator for the same marker is cancelled first. duration must be present and non-negative,
     * and the end is announced as moveAlongAnimEnd with mapId and position.
     */
    public void moveAlong(final MsiMapView mapView, final MapContext msiContext, JsonObject param, final int mapId) {
        if (mapView.isDestroy()) {
            msiContext.onError(1201, "MsiMapView is Destroyed");
            return;
        }

        if (!param.has("markerId")) {
            msiContext.onError(1201, "markerId not found");
            return;
        }
        int markerId = param.get("markerId").getAsInt();
        MsiMarker msiMarker = markers.get(markerId);
        if (msiMarker == null) {
            msiContext.onError(1201, "marker not found");
            return;
        }

        if (!param.has("duration") || param.get("duration").getAsInt() < 0) {
            msiContext.onError(1201, "duration is error");
            return;
        }
        int duration = param.get("duration").getAsInt();

        JsonObject polyline = null;
        if (param.has("polyline")) {
            polyline = param.get("polyline").getAsJsonObject();
        }
        if (polyline == null) {
            msiContext.onError(1201, "line not found");
            return;
        }

        MsiPolylineConverter polylineConverter = new MsiPolylineConverter(mapView.getMtMap(), msiContext, null, mapView.getPolyLines(), mapView.getFlowLines());
        MsiPolyline msiPolyline = polylineConverter.getMsiPolyline(polyline);
        if (msiPolyline == null) {
            msiContext.onError(1201, "line not found");
            return;
        }
        List<LatLng> pointList = msiPolyline.getPointsList();
        LatLng[] points = pointList.toArray(new LatLng[]{});

        // autoRotate is true unless explicitly given as false; autoErase is false unless given as
        // true.
        boolean autoRotate = !param.has("autoRotate") || param.get("autoRotate").getAsBoolean();
        boolean autoErase = param.has("autoErase") && param.get("autoErase").getAsBoolean();

        MarkerMoveAlongAnimator markerTranslate = markerAnimationSet.get(markerId);
        if (markerTranslate != null) {
            markerTranslate.cancel();
        }

        markerTranslate = new MarkerMoveAlongAnimator();
        markerAnimationSet.put(markerId, markerTranslate);
        markerTranslate.setUp(msiMarker, duration, points, msiPolyline, autoRotate, autoErase);
        markerTranslate.start();
        MarkerMoveAlongAnimator.AnimateEndListener listener = new MarkerMoveAlongAnimator.AnimateEndListener() {

            @Override
            public void animateEnd(LatLng latLng) {
                JsonObject resp = new JsonObject();
                resp.addProperty("mapId", mapId);
                JsonObject location = new JsonObject();
                if (latLng != null) {
                    location.addProperty("latitude", latLng.latitude);
                    location.addProperty("longitude", latLng.longitude);
                }
                resp.add("currentLocation", location);
                eventListener.notifyServiceSubscribeUIEventHandler("moveAlongAnimEnd", resp);
            }
        };
        markerTranslate.setAnimateEndListener(listener);

        msiContext.onSuccess(null);
    }

    /**
     * Native-side receive times for points and lines, recorded through setRaptorTime and used as
     * end points of the script-to-native reports.
     */
    private long nativePointTime;
    private long nativeLineTime;

    /**
     * Type 0 starts the load clock; types 1 and 4 report spans from it; types 2 and 3 record
     * native times for later reports, and type 4 also records the point time. Other types do
     * nothing.
     */
    public void setRaptorTime(long time, int type) {
        switch (type) {
            case 0:
                jsInsertTime = time;
                break;
            case 1:
                raptorSend(jsInsertTime, time, "MTMapMSIFSToNativeTime");
                break;
            case 2:
                nativePointTime = time;
                break;
            case 3:
                nativeLineTime = time;
                break;
            case 4:
                raptorSend(jsInsertTime, time, "MTMapMSIFSViewReadyTime");
                // 同时记录 nativePointTime
                nativePointTime = time;
                break;
        }
    }

    /**
     * Skips reporting when the start is unset (0 or below) or the span is not positive. E.g. start
     * 1000 and end 1250 report 250 under key, while start -1 reports nothing.
     */
    private void raptorSend(long startTime, final long endTime, final String key) {
        if (startTime <= 0) {
            return;
        }
        final long time = endTime - startTime;
        if (time <= 0) {
            return;
        }
        HashMap<String, String> customInfo = new HashMap<>();
        customInfo.put("platform", "1");
        // techType is "6" under MSC and "5" otherwise; mapVender is "-1" when there is no view.
        customInfo.put("techType", (Platform.MSC == getPlatform()) ? "6" : "5");
        customInfo.put("mapVersion", MsiMapUtils.getMapVersion());
        customInfo.put("mapVender", String.valueOf(getMapView() == null ? -1 : getMapView().getMapType()));
        customInfo.put("mapKey", mapKey);
        customInfo.put("biz", biz);
        MapReporter.reportMetrics(customInfo, new HashMap<String, Float>() {{
            put(key, (float) time);
        }});
    }

    /**
     * fitMode 0 or absent fits width, 1 fits height, and 2 clears the restriction by passing
     * nulls; other values keep fitting width.
     */
    public void setBoundary(MsiMapView mapView, MapContext msiContext, JsonObject param) {
        if (mapView.isDestroy()) {
            msiContext.onError(1201, "MsiMapView is Destroyed");
            return;
        }
        MTMap map = mapView.getMtMap();
        if (map == null) {
            msiContext.onError(1201, "MTMap is null");
            return;
        }

        LatLngBounds bounds = MapJsonUtils.parseBounds(param);
        if (bounds == null) {
            msiContext.onError(1201, "northeast or southwest is unvalid");
            return;
        }

        RestrictBoundsFitMode fitLevel = RestrictBoundsFitMode.FIT_WIDTH;
        if (param.has("fitMode")) {
            int fitMode = param.get("fitMode").getAsInt();
            switch (fitMode) {
                case 0:
                    fitLevel = RestrictBoundsFitMode.FIT_WIDTH;
                    break;
                case 1:
                    fitLevel = RestrictBoundsFitMode.FIT_HEIGHT;
                    break;
                case 2:
                    bounds = null;
                    fitLevel = null;
                    break;
            }

        }

        map.setRestrictBounds(bounds, fitLevel);
        msiContext.onSuccess(null);
    }

    /**
     * The operation code is given to the converter before conversion, which then works on the
     * caller-supplied registry.
     */
    public void operateGroundOverlay(MsiMapView mapView, MapContext msiContext, HashMap<String, MsiGroundOverlay> oldGroundOverlays, JsonObject param, int operation) {
        if (mapView.isDestroy()) {
            msiContext.onError(1201, "MsiMapView is Destroyed");
            return;
        }
        MsiGroundOverlayConverter groundOverlayConverter = new MsiGroundOverlayConverter(mapView.getMtMap(), msiContext, param, oldGroundOverlays);
        groundOverlayConverter.option(operation);
        groundOverlayConverter.convertJsonToMap();
    }

    public void operateArc(MsiMapView mapView, MapContext msiContext, HashMap<Integer, MsiArc> oldArcs, JsonObject param, int operation) {


        if (mapView.isDestroy()) {
            msiContext.onError(1201, "MsiMapView is Destroyed");
            return;
        }
        MsiArcConverter arcConverter = new MsiArcConverter(mapView.getMtMap(), msiContext, param, oldArcs);
        arcConverter.option(operation);
        arcConverter.convertJsonToMap();

    }

    /**
     * The script-to-native delay is reported for every operation, the ready time only for
     * operation 1.
     */
    public void operatePolyline(MsiMapView mapView, JsonObject param, List<MsiPolyline> oldPolyLines, MapContext msiContext, int operation) {
        if (mapView.isDestroy()) {
            msiContext.onError(1201, "MsiMapView is Destroyed");
            return;
        }

        jsLineTime = MapReporter.getJsTime(param);
        raptorSend(jsLineTime, nativeLineTime, "MTMapMSILineToNativeTime");

        MsiPolylineConverter polylineConverter = new MsiPolylineConverter(mapView.getMtMap(), msiContext, param, oldPolyLines, mapView.getFlowLines());
        polylineConverter.option(operation);
        polylineConverter.convertJsonToMap();
        if (operation == 1) {
            raptorSend(jsLineTime, System.currentTimeMillis(), "MTMapMSILineReadyTime");
        }
    }

    public MapContext getMsiMapContext() {
        return msiContext;
    }

    /**
     * BitmapDescriptor整体cache
     */
    private final int cacheSize = (int) ((Runtime.getRuntime().maxMemory() / 1024) / 8);
    /**
     * Capacity is in KiB: one eighth of the maximum heap, e.g. a 256 MiB heap gives 32768 KiB.
     * Each entry costs its bitmap's byte count in KiB, or 1 when there is no bitmap.
     */
    private final LruCache<String, BitmapDescriptor> sBitmapCache = new LruCache<String, BitmapDescriptor>(cacheSize) {
        @Override
        protected int sizeOf(String key, BitmapDescriptor value) {
            if (value.getBitmap() != null) {
                return value.getBitmap().getByteCount() / 1024;
            } else {
                return 1;
            }
        }
    };

    /**
     * The cache belongs to this view instance and is not shared with other views.
     */
    public LruCache<String, BitmapDescriptor> getsMarkerBitmapCache() {
        return sBitmapCache;
    }

    /**
     * Fetches mtMap if needed, records the engine as created so setSurface switches to change
     * notices, and refreshes scale from the engine's zoom.
     */
    public boolean isEngineReused() {
        if (mtMap == null) {
            mtMap = mapView.getMap();
        }
        boolean isEngineResued = mtMap.isReusingEngine();
        scale = mtMap.getZoomLevel();
        engineCreated = true;
        return isEngineResued;
    }

    /**
     * The current weather effect; it is rebuilt only when the requested type differs from
     * lastWeatherType.
     */
    private WeatherEffect weatherEffect;
    private int lastWeatherType = -1;

    /**
     * Gets or replaces the effect for the type, then applies optional autoUpdate, intensity (hot
     * effects only), level and zIndex. No success reply is sent.
     */
    public void configWeather(MsiMapView mapView, MapContext msiContext, JsonObject param) {
        if (mapView.isDestroy()) {
            msiContext.onError(1201, "MsiMapView is Destroyed");
            return;
        }

        if (!param.has("config")) {
            msiContext.onError(1201, "no weather config");
            return;
        }

        JsonObject paramObj = param.get("config").getAsJsonObject();
        if (!paramObj.has("type")) {
            msiContext.onError(1201, "no weather type");
            return;
        }
        MTMap mtMap = mapView.getMtMap();
        int weatherType = paramObj.get("type").getAsInt();
        if (weatherEffect == null || lastWeatherType != weatherType) {
            weatherEffect = createWeatherWithType(weatherType, mtMap);
            if (null == weatherEffect) {
                msiContext.onError(1201, "invalid weather type");
                return;
            }
            lastWeatherType = weatherType;
        }

        if (paramObj.has("autoUpdate")) {
            weatherEffect.setWeatherAutoUpdate(paramObj.get("autoUpdate").getAsBoolean());
        }

        if (paramObj.has("intensity")) {
            if (weatherEffect instanceof WeatherEffect.HotEffect) {
                ((WeatherEffect.HotEffect) weatherEffect).setWeatherIntensity(paramObj.get("intensity").getAsFloat());
            }
        }

        if (paramObj.has("level")) {
            String level = paramObj.get("level").getAsString();
            // "abovelabels" maps to level 2 and "underlabels" to 1; any other string leaves the
            // level unchanged.
            switch (level) {
                case "abovelabels":
                    weatherEffect.setLevel(2);
                    break;
                case "underlabels":
                    weatherEffect.setLevel(1);
                    break;
                default:
                    break;
            }
        }

        if (paramObj.has("zIndex")) {
            weatherEffect.setZIndex(paramObj.get("zIndex").getAsInt());
        }
    }


    // 按天气类型取对应的天气效果
    private WeatherEffect createWeatherWithType(int type, MTMap mtMap) {
        WeatherEffect effect;
        switch (type) {
            case 0:
            case 1:
            case 2:
                effect = mtMap.getWeatherEffect(WeatherEffect.HotEffect.class);
                ((WeatherEffect.HotEffect) effect).setWeatherType(type);
                break;
            case 3:
            case 4:
            case 5:
                effect = mtMap.getWeatherEffect(WeatherEffect.RainEffect.class);
                ((WeatherEffect.RainEffect) effect).setWeatherType(type);
                break;
            case 6:
            case 7:
            case 8:
                effect = mtMap.getWeatherEffect(WeatherEffect.SnowEffect.class);
                ((WeatherEffect.SnowEffect) effect).setWeatherType(type);
                break;
            case 9:
                effect = mtMap.getWeatherEffect(WeatherEffect.DustEffect.class);
                ((WeatherEffect.DustEffect) effect).setWeatherType(type);
                break;
            default:
                return null;
        }
        return effect;
    }

    /**
     * No reply is sent. The effect stays cached, so a later configWeather with the same type
     * reuses it.
     */
    public void closeWeather(MsiMapView mapView, MapContext msiContext) {
        if (mapView.isDestroy()) {
            msiContext.onError(1201, "MsiMapView is Destroyed");
            return;
        }

        if (weatherEffect != null) {
            weatherEffect.disableWeather();
        }
    }

    /**
     * 设置渲染帧率
     */
    public void setMaxFps(MsiMapView mapView, MapContext msiContext, JsonObject params) {
        if (mapView.isDestroy()) {
            msiContext.onError(1201, "MsiMapView is Destroyed");
            return;
        }

        if (!params.has("fps")) {
            msiContext.onError(1201, "no fps specified");
            return;
        }
        MTMap mtMap = mapView.getMtMap();
        // The fps value is passed to the engine as is, and no success reply is sent.
        int fps = params.get("fps").getAsInt();
        mtMap.setRenderFps(fps);
    }

    /**
     * 重置渲染帧率
     */
    public void resetMaxFps(MsiMapView mapView, MapContext msiContext) {
        if (mapView.isDestroy()) {
            msiContext.onError(1201, "MsiMapView is Destroyed");
            return;
        }

        // No reply is sent after the reset.
        MTMap mtMap = mapView.getMtMap();
        mtMap.resetRenderFps();
    }

    public boolean isMapLoaded() {
        return mapLoaded;
    }

    public void setNativeMapLoadedListener(NativeMapLoadedListener nativeMapLoadedListener) {
        this.nativeMapLoadedListener = nativeMapLoadedListener;
    }

    public void setIndoorOverView(MsiMapView mapView, MapContext msiContext, JsonObject params) {
        if (mapView.isDestroy()) {
            msiContext.onError(1201, "MsiMapView is Destroyed");
            return;
        }

        // Both flags default to false when absent.
        boolean enableOverview = params.has("enableOverview") && params.get("enableOverview").getAsBoolean();
        boolean enableIndoor = params.has("enableIndoor") && params.get("enableIndoor").getAsBoolean();
        mtMap.setIndoorEnabled(enableIndoor, enableOverview);
        msiContext.onSuccess(null);
    }

    /**
     * Visibility changes are not acted on, and the three hooks below return false.
     */
    @Override
    public void onVisibilityChanged(boolean isVisible) {

    }

    @Override
    public boolean onSystemDialogClose(String closeType) {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean isPipMode() {
        return false;
    }
}
