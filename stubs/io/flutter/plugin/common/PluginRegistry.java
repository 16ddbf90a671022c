// Stand-in for the Flutter engine's PluginRegistry: what a plugin is handed when the engine
// registers it (the messenger, the current activity, and the activity's results).
package io.flutter.plugin.common;

import android.app.Activity;
import android.content.Intent;

public interface PluginRegistry {

    interface Registrar {
        Activity activity();

        BinaryMessenger messenger();

        /** The application's context. */
        default android.content.Context context() {
            return activity() != null ? activity().getApplicationContext() : null;
        }

        /** Where the plugin registers its platform view factories. */
        default io.flutter.plugin.platform.PlatformViewRegistry platformViewRegistry() {
            return io.flutter.plugin.platform.PlatformViewRegistry.shared();
        }

        /** The activity when there is one, else the application's context. */
        default android.content.Context activeContext() {
            return activity() != null ? activity() : context();
        }

        /** The stand-in engine has no native view, so none is ever destroyed and told. */
        default Registrar addViewDestroyListener(ViewDestroyListener listener) {
            return this;
        }

        Registrar addActivityResultListener(ActivityResultListener listener);

        Registrar addRequestPermissionsResultListener(RequestPermissionsResultListener listener);
    }

    interface ViewDestroyListener {
        boolean onViewDestroy(io.flutter.view.FlutterNativeView view);
    }

    interface ActivityResultListener {
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }

    interface RequestPermissionsResultListener {
        boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }
}
