/*
 * Registers the "mt_flutter_knb" channel and routes its calls. "getPlatformVersion" answers with
 * the Android release, "invoke" hands a bridge call to KNBBridgeStrategy with the registrar's
 * current activity, and anything else is reported as not implemented. The constructor forwards
 * activity and permission results to KNBBridgeStrategy so that waiting bridges receive them.
 */
package com.sankuai.mtflutterknb;

import android.content.Intent;
import android.os.Build;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

public class MtFlutterKnbPlugin implements MethodChannel.MethodCallHandler {

    private PluginRegistry.Registrar registrar;

    /**
     * Plugin registration.
     */
    public static void register(PluginRegistry.Registrar registrar) {
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "mt_flutter_knb");
        channel.setMethodCallHandler(new MtFlutterKnbPlugin(registrar));
    }

    public MtFlutterKnbPlugin(PluginRegistry.Registrar registrar) {
        this.registrar = registrar;
        registrar.addActivityResultListener(new PluginRegistry.ActivityResultListener() {
            @Override
            public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                KNBBridgeStrategy.onActivityResult(MtFlutterKnbPlugin.this.registrar.activity(), requestCode, resultCode, data);
                // Returning false marks the result as not consumed, so other registered listeners
                // still receive it.
                return false;
            }
        });
        registrar.addRequestPermissionsResultListener(new PluginRegistry.RequestPermissionsResultListener() {
            @Override
            public boolean onRequestPermissionsResult(int requestCode, String[] permissions,
                                                      int[] grantResults) {
                KNBBridgeStrategy.onRequestPermissionsResult
                        (MtFlutterKnbPlugin.this.registrar.activity(), requestCode, permissions,
                                grantResults);
                // False here too, leaving the permission result for other listeners.
                return false;
            }
        });
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("getPlatformVersion")) {
            result.success("Android " + Build.VERSION.RELEASE);
        } else if (call.method.equals("invoke")) {
            // The "method" argument is the bridge name and "params" is passed on as the event
            // name; no JSON data string is sent.
            String jsBridge = call.argument("method");
            String eventName = call.argument("params");
            // The result is not answered here; KNBBridgeStrategy answers it when the bridge calls
            // back.
            KNBBridgeStrategy.invoke(registrar.activity(), jsBridge, eventName, null, result);
        } else {
            result.notImplemented();
        }
    }


}
