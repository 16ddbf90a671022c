/*
 * Bridges a native map to Dart for one platform view. init opens a method channel and an event
 * channel named with the view id, registers controllers keyed by Dart method name, installs map
 * listeners and then applies the creation params. Incoming calls are routed through the controller
 * table. Camera changes go out as JSON strings on the event stream, while marker, load and drag
 * events go back as method invocations. Heat maps, markers and polylines supplied before the map
 * has loaded are held and added from the load callback; update rebinds to a new view id and
 * dispose detaches everything.
 */
package com.meituan.qcs.qcsfluttermap;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.meituan.qcs.android.map.interfaces.MapGestureListener;
import com.meituan.qcs.android.map.interfaces.Marker;
import com.meituan.qcs.android.map.interfaces.QcsMap;
import com.meituan.qcs.android.map.model.CameraPosition;
import com.meituan.qcs.qcsfluttermap.base.BaseController;
import com.meituan.qcs.qcsfluttermap.base.IViewLifecycle;
import com.meituan.qcs.qcsfluttermap.callback.ViewDraggedListenernImpl;
import com.meituan.qcs.qcsfluttermap.controller.CameraAnimController;
import com.meituan.qcs.qcsfluttermap.controller.CameraMoveController;
import com.meituan.qcs.qcsfluttermap.controller.GetFromScreenLocation;
import com.meituan.qcs.qcsfluttermap.controller.GetMapCenterController;
import com.meituan.qcs.qcsfluttermap.controller.GetScalePerPixelController;
import com.meituan.qcs.qcsfluttermap.controller.GetToScreenLocation;
import com.meituan.qcs.qcsfluttermap.controller.GetVisibleRegionController;
import com.meituan.qcs.qcsfluttermap.controller.HeatMapsController;
import com.meituan.qcs.qcsfluttermap.controller.LocationUpdateController;
import com.meituan.qcs.qcsfluttermap.controller.MapViewDestroyController;
import com.meituan.qcs.qcsfluttermap.controller.MapViewHideController;
import com.meituan.qcs.qcsfluttermap.controller.MapViewShowController;
import com.meituan.qcs.qcsfluttermap.controller.MarkersController;
import com.meituan.qcs.qcsfluttermap.controller.ParamsController;
import com.meituan.qcs.qcsfluttermap.controller.PolylinesController;
import com.meituan.qcs.qcsfluttermap.controller.SuccessRateReportController;
import com.meituan.qcs.qcsfluttermap.controller.UpdateOptionsController;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QcsMethodChannels implements EventChannel.StreamHandler, MethodChannel.MethodCallHandler {
    /**
     * Suffix of both channel names; onCancel reads it to rebuild the event channel after update.
     */
    protected int viewId;
    protected QcsMap map;

    protected MethodChannelProxy methodChannel;
    /**
     * Pending overlay lists from the creation params or from adds made before load; onMapLoaded
     * hands them to the add methods.
     */
    private List<Object> heatMapsToAdd;
    private List<Object> markersToAdd;
    private List<Object> polylinesToAdd;

    protected EventChannel eventChannel;

    /**
     * True between camera movements: the first onCameraChange after it emits a start event and
     * clears it, and onCameraChangeFinish sets it back.
     */
    private boolean cameraChangeIdle = true;

    /**
     * Set by onListen and cleared by onCancel; every emit checks it for null because Dart may not
     * be listening.
     */
    protected EventChannel.EventSink eventSink;
    /**
     * 地图是否加载完毕
     */
    private boolean mapLoaded;

    protected PluginRegistry.Registrar registrar;

    /**
     * Set by update and consumed by onCancel; volatile so a write on one thread is seen by a read
     * on another.
     */
    private volatile boolean isUpdateChannel;
    /**
     * Map生命周期相关回调
     */
    private IViewLifecycle viewLifecycle;
    /**
     * 映射：String -- BaseController
     */
    protected Map<String, BaseController> controllers;
    /**
     * Derived once in init from the "options" param and passed to both options controllers.
     */
    private int optionsType;
    /**
     * MapView 变化监听器
     */
    private MapViewWatcher mapViewWatcher;

    private Context context;

    /**
     * Sends drag events over methodChannel, so it is replaced whenever the method channel is.
     */
    private ViewDraggedListenernImpl viewDraggedListener;
    /**
     * Sees each routed call before dispatch and reports once in dispose.
     */
    protected SuccessRateReportController successRateReporter;

    /**
     * Only stores references; no channel or listener exists until init runs.
     */
    public QcsMethodChannels(Context context, IViewLifecycle lifecycle, QcsMap map) {
        this.context = context;
        viewLifecycle = lifecycle;
        this.map = map;
    }

    /**
     * 初始化通道
     */
    public void init(PluginRegistry.Registrar registrar, int id, Map<String, Object> params) {
        // Read before registerControllers, which passes optionsType to the options controllers.
        optionsType = ConvertUtils.getOptionsType(params.get("options"));

        this.registrar = registrar;
        viewId = id;

        // For id 3 the names are "qcs_map_method_channel_3" and "qcs_map_event_channel_3", so each
        // platform view gets its own pair.
        methodChannel = new MethodChannelProxy(new MethodChannel(registrar.messenger(), getMethodChannelName() + "_" + id));
        methodChannel.setMethodCallHandler(this);

        eventChannel = new EventChannel(registrar.messenger(), getEventChannelName() + "_" + id);
        eventChannel.setStreamHandler(this);

        // Controllers must exist before applyInitialParams, which looks up "options" in the table
        // directly.
        registerControllers();
        // Also creates the drag listener and the watcher that update and dispose rely on.
        setMapListeners();

        applyInitialParams(params);
    }

    /**
     * Overridable base names; the view id suffix is still appended by init, update and onCancel.
     */
    protected String getMethodChannelName() {
        return "qcs_map_method_channel";
    }

    protected String getEventChannelName() {
        return "qcs_map_event_channel";
    }

    /**
     * Keys are the Dart method names onMethodCall looks up, and any other name gets
     * notImplemented. The marker listeners fetch the markers controller by "markers#update", so
     * that key must stay.
     */
    protected void registerControllers() {
        successRateReporter = new SuccessRateReportController(map);
        controllers = new HashMap<>();
        controllers.put("options", new ParamsController(map, optionsType));
        controllers.put("map#updateOptions", new UpdateOptionsController(map, optionsType));
        controllers.put("location#update", new LocationUpdateController(map));
        controllers.put("camera#move", new CameraMoveController(map));
        controllers.put("camera#animate", new CameraAnimController(map));

        controllers.put("map#onShow", new MapViewShowController(viewLifecycle));
        controllers.put("map#onHide", new MapViewHideController(viewLifecycle));
        controllers.put("map#onDestroy", new MapViewDestroyController(viewLifecycle));
        controllers.put("heatmap#updates", new HeatMapsController(map));

        controllers.put("markers#update", new MarkersController(map, context));

        controllers.put("polylines#update", new PolylinesController(map));

        controllers.put("map#toScreenLocation", new GetToScreenLocation(map));
        controllers.put("map#fromScreenLocation", new GetFromScreenLocation(map));

        controllers.put("map#getMapCenter", new GetMapCenterController(map));
        controllers.put("map#getScalePerPixel", new GetScalePerPixelController(map));
        controllers.put("map#getVisibleRegion", new GetVisibleRegionController(map));
    }


    /**
     * 更新通道
     */
    public void update(PluginRegistry.Registrar registrar, int id) {
        Logger.logDebug("[QcsMethodChannels] update > id: " + id);

        this.registrar = registrar;
        viewId = id;

        // Only the method channel and the dragged listener are rebound here. Ending the stream lets
        // onCancel see this flag and rebuild the event channel with the new viewId.
        isUpdateChannel = true;
        // The old channel stops dispatching to this handler before its replacement is created.
        if (methodChannel != null) {
            methodChannel.setMethodCallHandler(null);
        }

        if (eventSink != null) {
            eventSink.endOfStream();
        }

        methodChannel = new MethodChannelProxy(new MethodChannel(registrar.messenger(), getMethodChannelName() + "_" + id));
        methodChannel.setMethodCallHandler(this);

        // The listener holds the method channel, so a new one is built around the new proxy; when
        // the field is null, no listener is added.
        if (viewDraggedListener != null) {
            viewDraggedListener.clear();
            mapViewWatcher.removeDraggedListener(viewDraggedListener);
            viewDraggedListener = new ViewDraggedListenernImpl(methodChannel);
            mapViewWatcher.addDraggedListener(viewDraggedListener);
        }
    }


    public void dispose() {
        // Cleared first so a later onCancel only detaches the event channel instead of rebuilding
        // it.
        isUpdateChannel = false;

        if (successRateReporter != null) {
            successRateReporter.report();
            successRateReporter = null;
        }

        if (methodChannel != null) {
            methodChannel.setMethodCallHandler(null);
        }

        if (eventSink != null) {
            eventSink.endOfStream();
        }

        // Each controller is cleared before the table is emptied; with controllers null,
        // onMethodCall answers null and the listeners skip their work.
        if (controllers != null) {
            for (Map.Entry<String, BaseController> entry : controllers.entrySet()) {
                entry.getValue().clear();
            }

            controllers.clear();
        }
        controllers = null;

        viewLifecycle = null;

        if (mapViewWatcher != null) {
            mapViewWatcher.dispose();
        }

        if (viewDraggedListener != null) {
            viewDraggedListener.clear();
            viewDraggedListener = null;
        }

        // Detaches every listener set in setMapListeners so the map stops calling into this
        // object.
        map.setOnMapLoadedListener(null);
        map.setOnCameraChangeListener(null);
        map.setMapGestureListener(null);
        map.setLocationSource(null);
        map.setInfoWindowAdapter(null);
        map.setOnMarkerClickListener(null);
        map.setOnMarkerSelectChangeListener(null);
        map = null;
        registrar = null;
    }

    /**
     * Dart has subscribed; camera events are sent only while this sink is set.
     */
    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        Logger.logDebug("[QcsMethodChannels] EventChannel onListen");
        eventSink = events;
    }

    /**
     * The handler is detached from the current channel either way. Only after update is a fresh
     * event channel made, e.g. "qcs_map_event_channel_5" after update(registrar, 5), and the flag
     * is reset so a later cancel does not rebuild again.
     */
    @Override
    public void onCancel(Object arguments) {
        Logger.logDebug("[QcsMethodChannels] EventChannel onCancel > mIsUpdateChannel: " + isUpdateChannel);
        eventSink = null;
        if (eventChannel != null) {
            eventChannel.setStreamHandler(null);
        }

        if (isUpdateChannel) {
            isUpdateChannel = false;

            eventChannel = new EventChannel(registrar.messenger(), getEventChannelName() + "_" + viewId);
            eventChannel.setStreamHandler(this);
        }
    }

    /**
     * Every known call is answered with success: getResult() after handleCall, or null after an
     * exception or once disposed. Only an unknown method name gets notImplemented.
     */
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Logger.logDebug("[QcsMethodChannels] onMethodCall " + call.method);
        if(controllers == null) {
            result.success(null);
            return;
        }
        // The reporter sees the call before the lookup, including calls with no controller.
        if (successRateReporter != null) {
            successRateReporter.handleCall(call);
        }
        BaseController tController = controllers.get(call.method);
        if (tController != null) {
            try {
                // getResult is read only after handleCall returns without throwing.
                tController.handleCall(call);
                result.success(tController.getResult());
            } catch (Throwable exception) {
                Logger.logDebug("[QcsMethodChannels] onMethodCall -> exception: " + exception.getMessage());
                exception.printStackTrace();
                result.success(null);
            }
        } else {
            Logger.logDebug("[QcsMethodChannels] onMethodCall " + call.method + " notImplemented");
            result.notImplemented();
        }
    }

    /**
     * Runs from init after registerControllers; the listener bodies look up controllers by key and
     * return early once dispose has nulled the table.
     */
    protected void setMapListeners() {
        map.setOnMapLoadedListener(new QcsMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                Logger.logDebug("[QcsMethodChannels] onMapLoaded");
                // Set before the add calls so they pass the overlays to the controllers instead of
                // storing them as pending again.
                mapLoaded = true;
                methodChannel.invokeMethod("map#onMapLoaded", null);
                // A list stays null if nothing was pending, and each add method returns on null.
                addHeatMaps(heatMapsToAdd);
                addMarkers(markersToAdd);
                addPolylines(polylinesToAdd);
                // Runs after the pending overlays have been added.
                onMapReadyHook();
            }
        });
        map.setOnCameraChangeListener(new QcsMap.OnCameraChangeListener() {

            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                Logger.logDebug("[QcsMethodChannels] onCameraChange " + cameraPosition.toString());
                // Both strings start null; a JSONException leaves them null, and the isEmpty
                // checks below then skip emitting.
                String tStartChangeJson = null;
                String tChangeJson = null;

                try {
                    JSONObject tCameraPositionJson = new JSONObject();

                    JSONObject tLatLngJson = new JSONObject();
                    tLatLngJson.put("latitude", cameraPosition.target.latitude);
                    tLatLngJson.put("longitude", cameraPosition.target.longitude);
                    tCameraPositionJson.put("target", tLatLngJson);

                    tCameraPositionJson.put("zoom", cameraPosition.zoom);
                    tCameraPositionJson.put("tilt", cameraPosition.tilt);
                    tCameraPositionJson.put("bearing", cameraPosition.bearing);

                    tChangeJson = buildMethodJson("camera#onCameraChange", tCameraPositionJson);

                    // For a drag with three onCameraChange calls, the first emits
                    // camera#onCameraChangeStart then camera#onCameraChange, the next two emit
                    // only camera#onCameraChange, and the finish emits
                    // camera#onCameraChangeFinish.
                    if (cameraChangeIdle) {
                        cameraChangeIdle = false;
                        tStartChangeJson = buildMethodJson("camera#onCameraChangeStart", tCameraPositionJson);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Start is sent before the change event built from the same position, so Dart sees
                // start first.
                if (eventSink != null && !TextUtils.isEmpty(tStartChangeJson)) {
                    eventSink.success(tStartChangeJson);
                }

                if (eventSink != null && !TextUtils.isEmpty(tChangeJson)) {
                    eventSink.success(tChangeJson);
                }
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                Logger.logDebug("[QcsMethodChannels] onCameraChangeFinish " + cameraPosition.toString());
                String tFinishJson = null;
                try {
                    JSONObject tCameraPositionJson = new JSONObject();

                    JSONObject tLatLngJson = new JSONObject();
                    tLatLngJson.put("latitude", cameraPosition.target.latitude);
                    tLatLngJson.put("longitude", cameraPosition.target.longitude);
                    tCameraPositionJson.put("target", tLatLngJson);

                    tCameraPositionJson.put("zoom", cameraPosition.zoom);
                    tCameraPositionJson.put("tilt", cameraPosition.tilt);
                    tCameraPositionJson.put("bearing", cameraPosition.bearing);

                    tFinishJson = buildMethodJson("camera#onCameraChangeFinish", tCameraPositionJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (eventSink != null && !TextUtils.isEmpty(tFinishJson)) {
                    eventSink.success(tFinishJson);
                }

                // Reset even when the sink is null or the JSON failed, so the next movement opens
                // a new sequence.
                cameraChangeIdle = true;
            }
        });

        // Each gesture callback only logs; nothing is forwarded to Dart.
        map.setMapGestureListener(new MapGestureListener() {

            @Override
            public void onDoubleTap(float x, float y) {
                Logger.logDebug("[QcsMethodChannels] onDoubleTap");
            }

            @Override
            public void onSingleTap(float x, float y) {
                Logger.logDebug("[QcsMethodChannels] onSingleTap");
            }

            @Override
            public void onFling(float x, float y) {
                Logger.logDebug("[QcsMethodChannels] onFling");
            }

            @Override
            public void onScroll(float x, float y) {
                Logger.logDebug("[QcsMethodChannels] onScroll");
            }

            @Override
            public void onLongPress(float x, float y) {
                Logger.logDebug("[QcsMethodChannels] onLongPress");
            }

            @Override
            public void onDown(float x, float y) {
                Logger.logDebug("[QcsMethodChannels] onDown");
            }

            @Override
            public void onUp(float x, float y) {
                Logger.logDebug("[QcsMethodChannels] onUp");

            }

            @Override
            public void onMapStable() {
                Logger.logDebug("[QcsMethodChannels] onMapStable");
            }
        });

        map.setInfoWindowAdapter(new QcsMap.InfoWindowAdapter() {

            @Override
            public View getInfoWindow(Marker marker) {
                // Info views come from the markers controller; null is returned once dispose has
                // run or when no markers controller is registered.
                if (controllers == null) {
                    return null;
                }
                MarkersController controller = (MarkersController) controllers.get("markers#update");
                return controller != null ? controller.createInfoView(context, marker) : null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }

        });

        map.setOnMarkerClickListener(new QcsMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                if (controllers != null) {
                    MarkersController controller = (MarkersController) controllers.get("markers#update");
                    if (controller != null) {
                        // The value returned by hideInfoWindow is sent to Dart as "id".
                        String tMarkerId = controller.hideInfoWindow(marker);
                        Map<String, Object> args = new HashMap<>(1);
                        args.put("id", tMarkerId);
                        methodChannel.invokeMethod("map#onMarkerClicked", args);
                    }
                }
                // Returned whether or not a markers controller was found.
                return true; // 拦截默认逻辑
            }
        });

        // Both callbacks send map#onMarkerSelectChanged and differ only in isSelected.
        map.setOnMarkerSelectChangeListener(new QcsMap.OnMarkerSelectChangeListener() {

            @Override
            public void onMarkerSelected(Marker marker) {
                if (controllers != null) {
                    MarkersController controller = (MarkersController) controllers.get("markers#update");
                    if (controller != null) {
                        String tMarkerId = controller.hideInfoWindow(marker);
                        Map<String, Object> args = new HashMap<>(2);
                        args.put("id", tMarkerId);
                        args.put("isSelected", true);
                        methodChannel.invokeMethod("map#onMarkerSelectChanged", args);
                    }
                }
            }

            @Override
            public void onMarkerDeselected(Marker marker) {
                if (controllers != null) {
                    MarkersController controller = (MarkersController) controllers.get("markers#update");
                    if (controller != null) {
                        String tMarkerId = controller.hideInfoWindow(marker);
                        Map<String, Object> args = new HashMap<>(1);
                        args.put("id", tMarkerId);
                        args.put("isSelected", false);
                        methodChannel.invokeMethod("map#onMarkerSelectChanged", args);
                    }
                }
            }

        });
        // Wraps the current method channel, which is why update rebuilds this listener.
        viewDraggedListener = new ViewDraggedListenernImpl(methodChannel);
        mapViewWatcher = MapViewWatcher.create(map);
        mapViewWatcher.addDraggedListener(viewDraggedListener);
    }

    /**
     * Produces a string such as {"method":"camera#onCameraChange","arguments":{...}}, omitting
     * arguments when null; a JSONException yields null, which callers treat as nothing to send.
     */
    protected String buildMethodJson(String method, JSONObject arguments) {
        JSONObject json;
        try {
            json = new JSONObject();
            json.put("method", method);
            if (arguments != null) {
                json.put("arguments", arguments);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return json.toString();
    }

    /**
     * The options entry is applied even when absent. Each overlay list found is stored and passed
     * to its add method, which adds it now if loaded or keeps it pending.
     */
    private void applyInitialParams(Map<String, Object> params) {
        if (params == null) {
            return;
        }

        Object options = params.get("options");
        controllers.get("options").handleCall(options);

        Object heatMapObj = params.get("heatMapAdd");
        if (heatMapObj != null) {
            // The cast assumes the param value is a List; any other type throws ClassCastException
            // here.
            heatMapsToAdd = (List<Object>) heatMapObj;
            addHeatMaps(heatMapsToAdd);
        }

        Object markerObj = params.get("markersToAdd");
        if (markerObj != null) {
            markersToAdd = (List<Object>) markerObj;
            addMarkers(markersToAdd);
        }

        Object polylineObj = params.get("polylinesToAdd");
        if (polylineObj != null) {
            polylinesToAdd = (List<Object>) polylineObj;
            addPolylines(polylinesToAdd);
        }
    }

    /**
     * Before load, a non-empty list replaces the pending one and a null or empty list leaves it
     * unchanged. After load, a non-null list goes straight to the heat map controller.
     */
    private void addHeatMaps(List<Object> arrHeatMap) {
        Logger.logDebug("[QcsMethodChannels] addHeatMap -> arrHeatMap: " + arrHeatMap + ", mIsMapLoaded: " + mapLoaded);
        if (!mapLoaded) {
            if (arrHeatMap != null && arrHeatMap.size() > 0) {
                heatMapsToAdd = arrHeatMap;
            }
            return;
        }

        if (arrHeatMap == null || controllers == null) {
            return;
        }
        HeatMapsController tController = (HeatMapsController) controllers.get("heatmap#updates");
        if (tController != null) {
            tController.addOverlays(arrHeatMap);
        }
    }

    /**
     * Same pending-until-load rule as addHeatMaps, routed to the markers controller.
     */
    private void addMarkers(List<Object> arrMarker) {
        Logger.logDebug("[QcsMethodChannels] addMarker -> arrMarker: " + arrMarker + ", mIsMapLoaded: " + mapLoaded);
        if (!mapLoaded) {
            if (arrMarker != null && arrMarker.size() > 0) {
                markersToAdd = arrMarker;
            }
            return;
        }

        if (arrMarker == null || controllers == null) {
            return;
        }
        MarkersController tController = (MarkersController) controllers.get("markers#update");
        if (tController != null) {
            tController.addOverlays(arrMarker);
        }
    }

    /**
     * Empty here; subclasses can override it to act once the map has loaded.
     */
    protected void onMapReadyHook() {
    }

    /**
     * Same pending-until-load rule, routed to the polylines controller.
     */
    private void addPolylines(List<Object> arrPolyline) {
        Logger.logDebug("[QcsMethodChannels] addPolyline -> arrPolyline: " + arrPolyline + ", mIsMapLoaded: " + mapLoaded);
        if (!mapLoaded) {
            if (arrPolyline != null && arrPolyline.size() > 0) {
                polylinesToAdd = arrPolyline;
            }
            return;
        }

        if (arrPolyline == null || controllers == null) {
            return;
        }
        PolylinesController tController = (PolylinesController) controllers.get("polylines#update");
        if (tController != null) {
            tController.addOverlays(arrPolyline);
        }
    }
}
