/*
 * Dispatches Flutter method calls on Android. Most calls are forwarded to an
 * IPaidianBusinessPlugin implementation injected through setBusinessPlugin, while image picking,
 * native page opening and environment reporting are handled here. registerWith binds one instance
 * to the business channel and then calls initPlugins. If the registrar has an activity,
 * initPlugins builds the image-picker and native-page delegates, binds the same instance to a
 * second channel named CHANNEL_NAME, and hooks activity results, permission results and lifecycle
 * callbacks. Forwarded results are wrapped so replies reach Flutter on the main thread, and a
 * LifeCycleObserver retargets both delegates to whichever activity resumed last.
 */
package com.sankuai.pai.paidian_shoptask;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.meituan.pai.mt_custom_image_picker.MtCustomImagePickerDelegate;
import com.meituan.pai.mt_custom_image_picker.OpenNativePageDelegate;
import com.sankuai.pai.shadow.ShadowDelegate;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.lang.ref.WeakReference;

public class ISCPaidianBusinessPlugin implements MethodChannel.MethodCallHandler {
    public static final String CHANNEL_NAME = "com.meituan.pai/mt_custom_image_picker";
    /**
     * Static and public, so it is shared by every instance; calls that forward to it are skipped
     * while it is null.
     */
    public static IPaidianBusinessPlugin businessPlugin;


    /**
     * A later call replaces the implementation for all instances at once.
     */
    public static void setBusinessPlugin(IPaidianBusinessPlugin plugin) {
        ISCPaidianBusinessPlugin.businessPlugin = plugin;
    }

    /** constant define  */
    private static final int SOURCE_GALLERY = 0;
    private static final int SOURCE_CAMERA = 1;
    private static final int SOURCE_DEFAULT = SOURCE_GALLERY;
    private static final int SOURCE_ALTERNATE = SOURCE_CAMERA;

    private MtCustomImagePickerDelegate imagePickerDelegate;
    private OpenNativePageDelegate nativePageDelegate;
    private MethodChannel methodChannel;
    private Application application;
    private LifeCycleObserver lifeCycleObserver;
    /**
     * Plugin registration.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        // This channel gets the handler whether or not an activity exists; the second channel is
        // set up only inside initPlugins.
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "com.meituan.pai/paidian_business_plugin");
        ISCPaidianBusinessPlugin plugin = new ISCPaidianBusinessPlugin();
        channel.setMethodCallHandler(plugin);
        plugin.initPlugins(registrar);
    }


    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        // Method names are matched exactly. getDeviceID and getWiFiList must arrive with that
        // casing, even though they map to getDeviceId and getWifiList.
        switch (methodCall.method) {
            case "getPlatformVersion":
                result.success("Android " + Build.VERSION.RELEASE);
                break;
            case "uploadImage":
                if (businessPlugin != null) {
                    // ResultWrapper lets the implementation answer from any thread, because the
                    // reply is posted to the main looper.
                    businessPlugin.uploadImage(methodCall, new ResultWrapper(result));
                }
                break;
            case "openWebView":
                if (businessPlugin != null) {
                    businessPlugin.openWebView(methodCall, new ResultWrapper(result));
                }
                break;
            case "gotoMapNavigation":
                if (businessPlugin != null) {
                    businessPlugin.gotoMapNavigation(methodCall, new ResultWrapper(result));
                }
                break;
            case "getReachableStatus":
                if (businessPlugin != null) {
                    businessPlugin.getReachableStatus(methodCall, new ResultWrapper(result));
                }
                break;
            case "printCodeLog":
                if (businessPlugin != null) {
                    businessPlugin.printCodeLog(methodCall, new ResultWrapper(result));
                }
                break;
            case "getWifiInfo":
                if (businessPlugin != null) {
                    businessPlugin.getWifiInfo(methodCall, new ResultWrapper(result));
                }
                break;
            case "serviceEnabled":
                if (businessPlugin != null) {
                    businessPlugin.serviceEnabled(methodCall, new ResultWrapper(result));
                }
                break;
            case "hasPermission":
                if (businessPlugin != null) {
                    businessPlugin.hasPermission(methodCall, new ResultWrapper(result));
                }
                break;
            case "getDeviceID":
                if (businessPlugin != null) {
                    businessPlugin.getDeviceId(methodCall, new ResultWrapper(result));
                }
                break;
            case  "isJailBreak":
                if (businessPlugin != null) {
                        businessPlugin.isJailBreak(methodCall, new ResultWrapper(result));
                }
                break;

            case "getImage"://flutter 调取相机拍照或从相册选图
                // A null delegate means initPlugins ran without an activity; hasActivity
                // additionally covers a delegate that currently holds none.
                if (imagePickerDelegate != null && imagePickerDelegate.hasActivity()) {
                    MethodResultWrapper wrapper = new MethodResultWrapper(result);
                    int cameraDevice = 0;
                    if (methodCall.argument("cameraDevice") != null) {
                        try {
                            cameraDevice = methodCall.argument("cameraDevice");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    int source;
                    try {
                        // A missing source unboxes null and throws, which lands in the catch and
                        // selects the gallery; a non-integer value falls back there too.
                        source = (int) methodCall.argument("source");
                    } catch (Exception e) {
                        e.printStackTrace();
                        source = SOURCE_GALLERY;
                    }
                    // Example: source 1 opens the camera, 0 or a missing value opens the gallery,
                    // and 2 throws IllegalArgumentException out of onMethodCall without replying.
                    switch (source) {
                        case SOURCE_GALLERY:
                            pickImageFromGallery(methodCall, wrapper);
                            break;

                        case SOURCE_CAMERA:
                            captureImage(methodCall, wrapper);
                            break;

                        default:
                            throw new IllegalArgumentException("Invalid image source: " + source);
                    }
                }else {
                    result.error("no_activity", "mt_custom_image_picker plugin requires a foreground activity.", null);
                }
                break;
            case "reportEnv":
                // Both arguments are read as strings. A cast failure or an exception from
                // ShadowDelegate.report is answered as report_env_failed with the exception
                // message. The reply is sent directly rather than through a wrapper.
                try {
                    String poiId = methodCall.argument("poiId");
                    String action = methodCall.argument("action");
                    ShadowDelegate.report(poiId, action);
                    result.success(null);
                }catch (Exception e) {
                    e.printStackTrace();
                    result.error("report_env_failed", e.getMessage(), null);
                }
                break;
            case "selectLocationInMap":
                if (nativePageDelegate != null) {
                    // When no activity was present at registration, nativePageDelegate is null and
                    // this call is answered with "no_activity".
                    nativePageDelegate.openPage(null, methodCall,
                            new ResultWrapper(result));
                } else {
                    result.error("no_activity", "selectLocationInMap requires a foreground activity.", null);
                }
                break;
            case "getCity":
                if (businessPlugin != null) {
                    businessPlugin.getCity(methodCall, new ResultWrapper(result));
                }
                break;

            case "getWiFiList":
                if (businessPlugin != null) {
                    businessPlugin.getWifiList(methodCall, new ResultWrapper(result));
                }
                break;

            case "getStationList":
                if (businessPlugin != null) {
                    businessPlugin.getStationList(methodCall, new ResultWrapper(result));
                }
                break;
            case "showToast":
                if (businessPlugin != null) {
                    businessPlugin.showToast(methodCall, new ResultWrapper(result));
                }
                break;

            case "goSetting":
                if (businessPlugin != null) {
                    businessPlugin.goSetting(methodCall, new ResultWrapper(result));
                }
                break;
            default:
                // Unknown method names get an error reply rather than notImplemented.
                result.error("no_method", "no_method", null);
        }

    }


    /**
     * Delivers image picker results on the main thread.
     */

    private static class MethodResultWrapper implements MethodChannel.Result {

        private MethodChannel.Result result;

        private Handler handler;

        /**
         * The Handler is bound to the main looper at construction, so every reply below is posted
         * there regardless of which thread the delegate calls from.
         */
        MethodResultWrapper(MethodChannel.Result result) {
            this.result = result;
            this.handler = new Handler(Looper.getMainLooper());
        }

        @Override
        public void success(final Object result) {
            // The parameter shadows the field, so the wrapped result is reached through the
            // qualified outer this.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ISCPaidianBusinessPlugin.MethodResultWrapper.this.result.success(result);
                }
            });
        }

        @Override
        public void error(final String errorCode, final String errorMessage, final Object data) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ISCPaidianBusinessPlugin.MethodResultWrapper.this.result.error(errorCode, errorMessage, data);
                }
            });
        }

        @Override
        public void notImplemented() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ISCPaidianBusinessPlugin.MethodResultWrapper.this.result.notImplemented();
                }
            });
        }
    }

    /**
     * Registered on the Application, so it sees every activity of the app; only onActivityResumed
     * acts.
     */
    private static class LifeCycleObserver
            implements Application.ActivityLifecycleCallbacks {
        /**
         * A weak reference, so the application-level registration does not keep the plugin
         * reachable; once it is cleared, resume events do nothing.
         */
        private WeakReference<ISCPaidianBusinessPlugin> pluginRef;

        LifeCycleObserver(ISCPaidianBusinessPlugin plugin) {
            this.pluginRef = new WeakReference<>(plugin);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (pluginRef.get() != null) {
                // Retargets both delegates, so pickers and native pages launch from the most
                // recently resumed activity.
                pluginRef.get().attachActivity(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }


    /**
     * Does nothing without an activity. In that case getImage and selectLocationInMap answer
     * "no_activity".
     */
    private void initPlugins(PluginRegistry.Registrar registrar) {
        final Activity activity = registrar.activity();
        if (activity != null) {
            this.application = activity.getApplication();
            // Picked and captured images are given the activity's external pictures directory.
            this.imagePickerDelegate = new MtCustomImagePickerDelegate(activity,
                    activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
            this.nativePageDelegate = new OpenNativePageDelegate(activity);
            // The same instance serves this second channel, so calls from both channels go through
            // the one switch in onMethodCall.
            methodChannel = new MethodChannel(registrar.messenger(), CHANNEL_NAME);
            methodChannel.setMethodCallHandler(this);
            // Created only after both delegates exist, because attachActivity dereferences them
            // without null checks.
            lifeCycleObserver = new ISCPaidianBusinessPlugin.LifeCycleObserver(this);
            if (application != null) {
                application.registerActivityLifecycleCallbacks(lifeCycleObserver);
            }
            // Routes activity results to both delegates and permission request results to the
            // image picker only.
            registrar.addActivityResultListener(this.imagePickerDelegate);
            registrar.addActivityResultListener(this.nativePageDelegate);
            registrar.addRequestPermissionsResultListener(imagePickerDelegate);
        }
    }

    /**
     * Reached only from LifeCycleObserver, which exists only after initPlugins has created both
     * delegates.
     */
    private void attachActivity(Activity activity) {
        imagePickerDelegate.setActivity(activity);
        nativePageDelegate.setActivity(activity);
    }



    /**
     * Chosen by the source switch in getImage, where the result passed in is a
     * MethodResultWrapper.
     */
    private void pickImageFromGallery(MethodCall call, MethodChannel.Result result) {
        imagePickerDelegate.pickImage(call, result);
    }

    private void captureImage(MethodCall call, MethodChannel.Result result) {
        imagePickerDelegate.takePhoto(call, result);
    }
}
