/*
 * Registers ISCPaidianBusinessPlugin against a hand-made Registrar and messenger that only capture
 * what it registers: the method call handler per channel, plus the activity-result and permission
 * listeners. Each test sends calls through the captured handler, idles the main looper, and reads
 * the replies, which pile up in call order in one list. Results the plugin waits for are driven by
 * calling the captured listeners directly, with request code 2342 for a gallery pick and 2344 for
 * a permission request. The static picker and report delegate are cleared after each test, and
 * native graphics mode lets bitmaps really be encoded and decoded.
 */
package com.sankuai.pai.paidian_shoptask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;

import com.meituan.pai.mt_custom_image_picker.ICustomImagePicker;
import com.meituan.pai.mt_custom_image_picker.MtCustomImagePickerDelegate;
import com.meituan.pai.mt_custom_image_picker.OpenNativePageDelegate;
import com.sankuai.pai.shadow.ShadowDelegate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

/** The shop task plugin as the Flutter engine registers it: its channels answer the Dart side's calls. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ISCPaidianBusinessPluginTest {

    /**
     * Filled by the fake messenger's setMethodCallHandler; a later registration on the same
     * channel replaces the earlier handler.
     */
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final List<PluginRegistry.ActivityResultListener> resultListeners = new ArrayList<>();
    private final List<PluginRegistry.RequestPermissionsResultListener> permissionListeners = new ArrayList<>();
    /**
     * Every reply from any call, in arrival order; tests index into it, so an extra or missing
     * reply shifts every later position.
     */
    private final List<Object> answers = new ArrayList<>();
    private Activity activity;

    /**
     * Turns each reply kind into one entry: the success value itself (which may be null), "error "
     * plus the code, or "not implemented".
     */
    private final MethodChannel.Result answer = new MethodChannel.Result() {
        @Override
        public void success(Object result) {
            answers.add(result);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            answers.add("error " + errorCode);
        }

        @Override
        public void notImplemented() {
            answers.add("not implemented");
        }
    };

    @Before
    public void registerThePlugin() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Read access is granted up front so a pick does not stop to ask for permission unless a
        // test denies it again.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        final BinaryMessenger messenger = new BinaryMessenger() {
            @Override
            public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
                handlers.put(channel, handler);
            }
        };
        // The Registrar hands back the one activity and records listeners instead of forwarding
        // them, so tests can fire them by hand.
        ISCPaidianBusinessPlugin.registerWith(new PluginRegistry.Registrar() {
            @Override
            public Activity activity() {
                return activity;
            }

            @Override
            public BinaryMessenger messenger() {
                return messenger;
            }

            @Override
            public PluginRegistry.Registrar addActivityResultListener(PluginRegistry.ActivityResultListener listener) {
                resultListeners.add(listener);
                return this;
            }

            @Override
            public PluginRegistry.Registrar addRequestPermissionsResultListener(PluginRegistry.RequestPermissionsResultListener listener) {
                permissionListeners.add(listener);
                return this;
            }
        });
    }

    @After
    public void dropThePicker() {
        // The picker and the delegate are set statically, so leaving them set would carry into the
        // next test.
        MtCustomImagePickerDelegate.setImagePicker(null);
        ShadowDelegate.setDelegate(null);
    }

    private void call(String method, Map<String, Object> arguments) {
        // Throws NullPointerException if the plugin never set a handler on CHANNEL_NAME; the idle
        // runs replies posted to the main thread before the caller reads answers.
        handlers.get(ISCPaidianBusinessPlugin.CHANNEL_NAME).onMethodCall(new MethodCall(method, arguments), answer);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pairs arguments as key, value, key, value; an odd count throws
     * ArrayIndexOutOfBoundsException and a non-String key throws ClassCastException.
     */
    private static Map<String, Object> args(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * A picker that claims every call and answers at once with the given value as the path,
     * leaving activity results to the plugin.
     */
    private static ICustomImagePicker pickerAnswering(final Object path) {
        return new ICustomImagePicker() {
            @Override
            public boolean canHandle(MethodCall call) {
                return true;
            }

            @Override
            public void handle(Activity activity, MethodCall call, MethodChannel.Result result) {
                result.success(path);
            }

            @Override
            public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                return false;
            }
        };
    }

    @Test
    public void aPictureOfTheAppsPickerGoesBackToFlutterAsItsPath() {
        MtCustomImagePickerDelegate.setImagePicker(pickerAnswering("/sdcard/shop.jpg"));
        call("getImage", args("source", 0));
        assertEquals(1, answers.size());
        // The plugin wraps the picker's path into a list of maps, each holding it under "path".
        assertEquals("/sdcard/shop.jpg", ((List<Map<String, Object>>) answers.get(0)).get(0).get("path"));

        String[] reported = new String[2];
        // The poiId and action arguments of reportEnv reach the delegate as its first and second
        // values.
        ShadowDelegate.setDelegate((service, uri) -> {
            reported[0] = service;
            reported[1] = uri;
        });
        call("reportEnv", args("poiId", "1001", "action", "submit"));
        assertEquals("1001", reported[0]);
        assertEquals("submit", reported[1]);
    }

    @Test
    public void withoutAPickerOrAPathTheCallIsRefused() {
        // With no picker installed, source 1 gets no handling at all.
        call("getImage", args("source", 1));
        assertEquals("not implemented", answers.get(0));

        MtCustomImagePickerDelegate.setImagePicker(pickerAnswering(42));
        // The picker answers 42, an Integer, so the plugin replies with the path-not-string error
        // instead of passing it on.
        call("getImage", args("source", 0));
        assertEquals("error " + MtCustomImagePickerDelegate.errorCodePathNotString, answers.get(1));
        assertEquals(2, answers.size());

        // no app page registered to pick a place on the map
        OpenNativePageDelegate.setHandlers(null, null);
        call("selectLocationInMap", args());
        assertEquals("not implemented", answers.get(2));

        // a poi id sent as a number
        call("reportEnv", args("poiId", 1001, "action", "submit"));
        // The Integer 1001 is answered with an error rather than reported, since the poiId has to
        // be a String.
        assertEquals("error report_env_failed", answers.get(3));
    }

    @Test
    public void aPickWaitingForPhotoAccessIsAnsweredWhenTheUserDeniesIt() {
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // With access denied, the first pick waits on the permission request, so the second is
        // refused at once and its error becomes the first reply.
        call("getImage", args("source", 0));
        call("getImage", args("source", 0));
        assertEquals("error already_active", answers.get(0));

        // Denying request 2344 completes the waiting first pick with its own error, which makes
        // two replies for two calls.
        permissionListeners.get(0).onRequestPermissionsResult(2344,
                new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("error photo_access_denied", answers.get(1));
        assertEquals(2, answers.size());
    }

    @Test
    public void aGalleryPictureIsScaledToTheSizeAsked() throws Exception {
        File picture = new File(activity.getCacheDir(), "gallery.jpg");
        // A 400 by 200 picture; asking for a width of 100 keeps the 2:1 ratio, giving 100 by 50.
        Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The app's picker starts the gallery for the plugin and leaves the answer to it.
        MtCustomImagePickerDelegate.setImagePicker(new ICustomImagePicker() {
            @Override
            public boolean canHandle(MethodCall call) {
                return true;
            }

            @Override
            public void handle(Activity activity, MethodCall call, MethodChannel.Result result) {
            }

            @Override
            public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                return false;
            }
        });
        // maxWidth is a Double; the picker's handle does nothing, so no reply comes until the
        // gallery result below.
        call("getImage", args("source", 0, "maxWidth", 100.0));
        // Every recorded listener gets the result, as the engine would deliver it; request 2342
        // with the picture's file URI stands for the gallery's answer.
        for (PluginRegistry.ActivityResultListener listener : resultListeners) {
            listener.onActivityResult(2342, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        }
        shadowOf(Looper.getMainLooper()).idle();

        String path = (String) ((List<Map<String, Object>>) answers.get(0)).get(0).get("path");
        // The scaled copy is written under a name ending in scaled_ followed by the original file
        // name.
        assertTrue(path.endsWith("scaled_gallery.jpg"));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // Decoding with inJustDecodeBounds reads only the size into bounds, without building a
        // bitmap.
        try (java.io.InputStream in = new java.io.FileInputStream(path)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        assertEquals(100, bounds.outWidth);
        assertEquals(50, bounds.outHeight);

        // A cancelled pick answers no picture.
        call("getImage", args("source", 0));
        // Only the first listener is fired here; a cancel with no data makes the plugin reply
        // success with null.
        resultListeners.get(0).onActivityResult(2342, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(answers.get(1));
    }
}
