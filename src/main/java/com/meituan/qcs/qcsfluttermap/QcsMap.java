/*
 * Builds one native map view for a Dart map session and wires it to Flutter. The map gets a method
 * channel set, and a session channel is named after the session id. The constructor creates the
 * view, resumes it, then opens both channel groups. show, hide and destroy move the view between
 * resumed and paused. dispose releases things in the opposite order: channels first, then the
 * view, then the controller entry.
 */
package com.meituan.qcs.qcsfluttermap;

import android.content.Context;
import android.view.View;

import com.meituan.qcs.android.map.AbstractMapView;
import com.meituan.qcs.android.map.MapView;
import com.meituan.qcs.android.map.TextureMapView;
import com.meituan.qcs.qcsfluttermap.base.IViewLifecycle;

import io.flutter.plugin.common.PluginRegistry;

import java.util.Map;

/**
 * The native map of one Dart session: its map view, the map's method and event channels, and the
 * session channel. Views created again under the same session id reuse it through update.
 */
public class QcsMap implements IViewLifecycle {
    private final String sessionId;
    private AbstractMapView mapView;
    private QcsMethodChannels methodChannels;
    private QcsSessionMethodChannel sessionChannel;

    public QcsMap(Context context, PluginRegistry.Registrar registrar, String sessionId, int id, Map<String, Object> params) {
        this.sessionId = sessionId;
        Object options = params.get("options");
        int mapType = ConvertUtils.getOptionsType(options);
        String mapKey = ConvertUtils.toMeituanKey(options);
        // The texture flag in options chooses TextureMapView over MapView; both get the map type
        // and key read from the same options object.
        mapView = ConvertUtils.toTextureMapEnabled(options)
                ? new TextureMapView(context, mapType, AbstractMapView.Platform.FLUTTER, mapKey)
                : new MapView(context, mapType, AbstractMapView.Platform.FLUTTER, mapKey);
        // The view is created with no saved state and resumed before getMap is read for the method
        // channels.
        mapView.onCreate(null);
        mapView.onResume();
        methodChannels = new QcsMethodChannels(context, this, mapView.getMap());
        methodChannels.init(registrar, id, params);
        sessionChannel = new QcsSessionMethodChannel(context, this);
        // The name joins a fixed prefix and the session id, so session a1 gives
        // qcs_map_session_channel_a1.
        sessionChannel.init(registrar, "qcs_map_session_channel_" + sessionId, params);
    }

    /**
     * Re-registers the method channels under a new view id; after dispose has nulled them, nothing
     * happens.
     */
    public void update(PluginRegistry.Registrar registrar, int id) {
        if (methodChannels != null) {
            methodChannels.update(registrar, id);
        }
    }

    public View getView() {
        return mapView;
    }

    @Override
    public void show() {
        if (mapView != null) {
            mapView.onResume();
        }
    }

    /**
     * Pauses first and then disposes if asked, so a full teardown from here also goes through
     * onPause.
     */
    @Override
    public void hide(boolean isDestroyFully) {
        if (mapView != null) {
            mapView.onPause();
        }
        if (isDestroyFully) {
            dispose();
        }
    }

    /**
     * A full teardown goes straight to dispose without onPause; otherwise the view is only paused.
     */
    @Override
    public void destroy(boolean isDestroyFully) {
        if (isDestroyFully) {
            dispose();
        } else if (mapView != null) {
            mapView.onPause();
        }
    }

    /**
     * Ends the session: the channels are closed, the map view destroyed and the session dropped
     * from QcsMapController. Later calls do nothing.
     */
    public void dispose() {
        // A null mapView marks the session as disposed. The constructor sets all three fields
        // together, so the channel fields are used below without their own null checks.
        if (mapView == null) {
            return;
        }
        methodChannels.dispose();
        methodChannels = null;
        sessionChannel.uninit();
        sessionChannel = null;
        mapView.onDestroy();
        mapView = null;
        // The controller entry is removed last, after the channels and view are released.
        QcsMapController.getInstance().removeQcsMap(sessionId);
    }
}
