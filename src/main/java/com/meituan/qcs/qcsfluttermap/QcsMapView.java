/*
 * Backs one Flutter platform view with a map object shared per session id. The constructor needs a
 * params map with a "sessionId" entry. It reuses the map that the controller singleton holds for
 * that id, or creates one and registers it there. getView and dispose delegate to that map.
 */
package com.meituan.qcs.qcsfluttermap;

import android.content.Context;
import android.view.View;

import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.platform.PlatformView;

import java.util.Map;

public class QcsMapView implements PlatformView {
    private QcsMap map;

    public QcsMapView(Context context, PluginRegistry.Registrar registrar, int id, Map<String, Object> params) {
        Logger.logDebug("[QcsMapView] PlatformView init");
        if (params == null) {
            throw new RuntimeException("mMapParams is null ");
        }
        Object tSessionIdObj;
        if ((tSessionIdObj = params.get("sessionId")) == null) {
            throw new RuntimeException("sessionId is null ");
        }
        // String.valueOf accepts any type, so a numeric id 7 becomes "7" and matches a map
        // registered under the string "7".
        String tSessionId = String.valueOf(tSessionIdObj);
        Logger.logDebug("[QcsMapView] tSessionId: " + tSessionId);
        map = QcsMapController.getInstance().getQcsMap(tSessionId);
        if (map == null) {
            Logger.logDebug("[QcsMapView] new QcsMap ");
            map = createMap(context, registrar, tSessionId, id, params);
            QcsMapController.getInstance().addQcsMap(tSessionId, map);
        } else {
            Logger.logDebug("[QcsMapView] update QcsMap ");
            // A view recreated for a known session keeps the earlier map and only rebinds it to
            // the new registrar and view id.
            map.update(registrar, id);
        }
    }


    @Override
    public View getView() {
        return map.getView();
    }

    @Override
    public void onInputConnectionLocked() {

    }

    @Override
    public void onInputConnectionUnlocked() {

    }

    @Override
    public void dispose() {
        map.dispose();
        map = null;
    }

    public QcsMap createMap(Context context, PluginRegistry.Registrar registrar, String tSessionId, int id, Map<String, Object> params) {
        return new QcsMap(context, registrar, tSessionId, id, params);
    }

}
