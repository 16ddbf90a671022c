// Stand-in for the Flutter engine's PlatformViewRegistry: the factories of the platform view
// types, by view type; a type is registered once.
package io.flutter.plugin.platform;

import java.util.HashMap;
import java.util.Map;

public class PlatformViewRegistry {
    private static final PlatformViewRegistry SHARED = new PlatformViewRegistry();

    private final Map<String, PlatformViewFactory> factories = new HashMap<>();

    /** The registry of the engine that this build runs in. */
    public static PlatformViewRegistry shared() {
        return SHARED;
    }

    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        if (factories.containsKey(viewTypeId)) {
            return false;
        }
        factories.put(viewTypeId, factory);
        return true;
    }

    public PlatformViewFactory getFactory(String viewTypeId) {
        return factories.get(viewTypeId);
    }
}
