/*
 * Acts as the map's location source so Flutter can feed it positions. The constructor installs a
 * LocationSource whose activate stores the map's listener and whose deactivate drops it.
 * handleCall converts the location argument and passes it to that listener. Locations that arrive
 * while no listener is active are dropped, not queued.
 */
package com.meituan.qcs.qcsfluttermap.controller;

import android.location.Location;

import com.meituan.qcs.android.map.interfaces.LocationSource;
import com.meituan.qcs.android.map.interfaces.QcsMap;
import com.meituan.qcs.qcsfluttermap.ConvertUtils;
import com.meituan.qcs.qcsfluttermap.Logger;

import io.flutter.plugin.common.MethodCall;

public class LocationUpdateController extends BaseMapMethodCallController {

    private LocationSource.OnLocationChangedListener listener;

    public LocationUpdateController(QcsMap qcsMap) {
        super(qcsMap);

        // Runs after super has set target, which this call needs.
        installLocationSource();
    }

    @Override
    public void handleCall(MethodCall call) {
        Logger.logDebug("[LocationUpdateController] call");

        Object tObj = call.argument("location");

        Location location = ConvertUtils.toLocation(tObj);

        if (location != null) {
            Logger.logDebug("[QcsMethodChannels] onMethodCall METHOD_CHANNEL_LOCATION_UPDATE " + location);
            if (listener != null) {
                listener.onLocationChanged(location);
            }
        }
    }

    @Override
    public void clear() {
        super.clear();

        // Without this, a listener stored by activate would keep receiving locations after clear,
        // since handleCall does not use target.
        listener = null;
    }

    /**
     * 安装locationSource
     */
    private void installLocationSource() {
        target.setLocationSource(new LocationSource() {
            @Override
            public void activate(OnLocationChangedListener listener) {
                Logger.logDebug("[LocationUpdateController] LocationSource activate");

                LocationUpdateController.this.listener = listener;
            }

            @Override
            public void deactivate() {
                Logger.logDebug("[LocationUpdateController] LocationSource deactivate");

                LocationUpdateController.this.listener = null;
            }
        });
    }
}
