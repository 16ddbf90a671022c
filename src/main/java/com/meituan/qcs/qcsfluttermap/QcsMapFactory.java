/*
 * Supplies QcsMapView instances to Flutter's platform view system, decoding creation arguments
 * with StandardMessageCodec and passing the stored registrar to every view.
 */
package com.meituan.qcs.qcsfluttermap;

import android.content.Context;

import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

public class QcsMapFactory extends PlatformViewFactory {

    private PluginRegistry.Registrar registrar;

    public QcsMapFactory(PluginRegistry.Registrar registrar) {
        super(StandardMessageCodec.INSTANCE);
        Logger.logDebug("[QcsMapFactory] PlatformViewFactory init");
        this.registrar = registrar;
    }

    @Override
    public PlatformView create(Context context, int id, Object o) {
        Logger.logDebug("[QcsMapFactory] PlatformViewFactory create > id: " + id);
        Logger.logDebug("[QcsMapFactory] PlatformViewFactory mRegistrar.activity(): " + registrar.activity());
        // The unchecked cast expects the decoded arguments to be a map; a null argument passes
        // through as a null map, and any other type throws ClassCastException.
        Map<String, Object> params = (Map<String, Object>) o;
        return new QcsMapView(context, registrar, id, params);
    }
}
