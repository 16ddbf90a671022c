/*
 * Opens FlutterContainerActivity on a shop task route and plays the Flutter engine's part by
 * registering ISCPaidianBusinessPlugin through a hand-built Registrar whose activity is the page.
 * The fake messenger keeps each channel's handler, the Registrar keeps the activity result
 * listeners, and every Result callback is appended to answers, so a test sends a method with call
 * and reads the reply from answers. Screens the handlers start are answered by feeding a result to
 * every listener, or built and driven directly, as with SelectPoiActivity. The tests cover the
 * route, the gallery and its distance rule, login and the map point picker.
 */
package com.sankuai.meituan.pai.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.media.ExifInterface;
import android.os.Looper;
import android.widget.TextView;

import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.meituan.passport.PassportConfig;
import com.meituan.passport.UserCenter;
import com.meituan.passport.pojo.User;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apiserver.ApiServer;
import com.sankuai.meituan.pai.findstore.SelectPoiActivity;
import com.sankuai.meituan.pai.imagebrowser.ImageShowListActivity;
import com.sankuai.meituan.pai.location.RealTimeLocation;
import com.sankuai.meituan.pai.model.OutingTaskDistanceRule;
import com.sankuai.meituan.pai.util.TaskConfigUtils;
import com.sankuai.mtflutter.mt_flutter_route.container.RouteManager;
import com.sankuai.mtflutter.mt_flutter_route.container.RouteManagerTest;
import com.sankuai.pai.paidian_shoptask.ISCPaidianBusinessPlugin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/** The app's Flutter page: it opens its route and hands the app's picker and business handlers to the plugins. */
@RunWith(RobolectricTestRunner.class)
// A sandbox of its own: the page's start leaves the process singletons (location, code log, passport)
// started with the app's own settings, which the tests of those singletons set up themselves.
@Config(instrumentedPackages = "com.sankuai.meituan.pai.flutter")
public class FlutterContainerActivityTest {

    /**
     * The mtf_page query names the route; the page's config name is expected to be shop_task.
     */
    private static final String URL = "mtflutter://mtflutter.sankuai.com/mtf?mtf_page=shop_task";

    /**
     * Filled by the messenger below: one handler per channel name, a later registration replacing
     * an earlier one.
     */
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    /**
     * Listeners the plugin registers; a gallery or map result is passed to each of them, as the
     * engine would.
     */
    private final List<io.flutter.plugin.common.PluginRegistry.ActivityResultListener> resultListeners = new ArrayList<>();
    /**
     * Every reply in arrival order: success values as they are, errors as error plus the code,
     * unimplemented calls as the text not implemented.
     */
    private final List<Object> answers = new ArrayList<>();
    private ActivityController<FlutterContainerActivity> controller;
    private FlutterContainerActivity page;

    private final MethodChannel.Result answer = new MethodChannel.Result() {
        @Override public void success(Object result) { answers.add(result); }
        @Override public void error(String code, String message, Object details) { answers.add("error " + code); }
        @Override public void notImplemented() { answers.add("not implemented"); }
    };

    @Before
    public void openThePage() throws Exception {
        // The launcher's start of the routes (RouteManager keeps its first start in the process).
        RouteManager.getInstance().init(new RouteManagerTest.AppRouteConfig());
        // Granted up front so the page and the handlers find the permissions already held;
        // hasPermission then answers true for location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlutterContainerActivity.class)
                .putExtra("flutterUrl", URL);
        // setup runs the page through create, start and resume, so it is resumed before the plugin
        // registers.
        controller = Robolectric.buildActivity(FlutterContainerActivity.class, intent).setup();
        page = controller.get();

        // The engine registers the shop task plugin against the page.
        final BinaryMessenger messenger = new BinaryMessenger() {
            @Override
            public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
                handlers.put(channel, handler);
            }
        };
        // Registered after the page is up, so the plugin can take the page as its activity;
        // permission result listeners are dropped since all permissions are granted.
        ISCPaidianBusinessPlugin.registerWith(new io.flutter.plugin.common.PluginRegistry.Registrar() {
            @Override public Activity activity() { return page; }
            @Override public BinaryMessenger messenger() { return messenger; }
            @Override
            public io.flutter.plugin.common.PluginRegistry.Registrar addActivityResultListener(
                    io.flutter.plugin.common.PluginRegistry.ActivityResultListener listener) {
                resultListeners.add(listener);
                return this;
            }
            @Override
            public io.flutter.plugin.common.PluginRegistry.Registrar addRequestPermissionsResultListener(
                    io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener listener) {
                return this;
            }
        });
    }

    private Object call(String method, Map<String, Object> arguments) {
        // Answers already in the list are skipped, so only one added by this call is returned.
        int before = answers.size();
        handlers.get(ISCPaidianBusinessPlugin.CHANNEL_NAME).onMethodCall(new MethodCall(method, arguments), answer);
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the handler has not replied yet, as with getImage, which replies only after
        // the gallery result arrives.
        return answers.size() > before ? answers.get(before) : null;
    }

    private static Map<String, Object> args(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        // Reads the array as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException
        // on the last key, and a non-String key a ClassCastException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** Picks the given gallery pictures for the shop task page's call: the gallery's answer goes to the plugin. */
    private Object pickFromGallery(Map<String, Object> customParams, String... paths) {
        // source 1 asks for the gallery, which the handler opens as ImageShowListActivity.
        call("getImage", args("source", 1, "customParams", customParams));
        Intent gallery = shadowOf(page).getNextStartedActivity();
        assertEquals(ImageShowListActivity.class.getName(), gallery.getComponent().getClassName());
        Intent picked = new Intent().putStringArrayListExtra("image_list", new ArrayList<>(java.util.Arrays.asList(paths)));
        for (io.flutter.plugin.common.PluginRegistry.ActivityResultListener listener : resultListeners) {
            // Each listener gets the gallery request code; the plugin's picker answers the pending
            // getImage call from this result.
            listener.onActivityResult(ImagePickerImpl.REQUEST_GALLERY, Activity.RESULT_OK, picked);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The last answer is the reply to this pick: a list of picked pictures, or an error when
        // the pick is refused.
        return answers.get(answers.size() - 1);
    }

    private File photoTakenAt(String name, double lat, double lng) throws Exception {
        File file = new File(page.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 20×20 JPEG gives ExifInterface a valid file to tag.
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, rational(lat));
        // The references are fixed at N and E, so only northern and eastern points are written
        // correctly.
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, rational(lng));
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
        exif.saveAttributes();
        return file;
    }

    /** Degrees as EXIF writes them: degrees, minutes, seconds. */
    private static String rational(double degrees) {
        int d = (int) degrees;
        int m = (int) ((degrees - d) * 60);
        long s = Math.round(((degrees - d) * 60 - m) * 60 * 1000);
        // Worked: 116.4 gives d 116, m 24 and a seconds remainder near zero, so 116/1,24/1,0/1000;
        // seconds are kept in thousandths.
        return d + "/1," + m + "/1," + s + "/1000";
    }

    @Test
    public void thePageOpensItsRouteAndAnswersThePluginsWithTheAppsHandlers() throws Exception {
        // The flutterUrl extra ends up as the page intent's data.
        assertEquals(URL, page.getIntent().getData().toString());
        assertEquals("shop_task", page.getPageConfig().name);

        // The business calls reach the app's handlers.
        assertEquals(true, call("hasPermission", args("type", "location")));

        // The large-building gallery answers the pictures picked.
        String path = photoTakenAt("front.jpg", 39.9, 116.4).getPath();
        List<?> picked = (List<?>) pickFromGallery(new HashMap<String, Object>(), path);
        assertEquals(path, ((Map<?, ?>) picked.get(0)).get("path"));

        // A closed page takes its handlers with it.
        controller.pause().stop().destroy();
        // Destroying the page clears the plugin's business handler, after which the same channel
        // answers getImage as not implemented.
        assertNull(ISCPaidianBusinessPlugin.businessPlugin);
        assertEquals("not implemented", call("getImage", args("source", 1)));
    }

    @Test
    public void aPictureTakenFartherFromTheTaskThanItsRuleAllowsIsRefused() throws Exception {
        OutingTaskDistanceRule rule = new OutingTaskDistanceRule();
        rule.taskType = 5;
        rule.distanceLimit = 500;
        // Type 5 may be photographed at most 500 from the task's point; the rule is saved before
        // any pick so the check has it to find.
        TaskConfigUtils.saveOutingTaskDistanceRule(page, new OutingTaskDistanceRule[]{rule});
        // The pick's customParams carry the task's type and point and ask for the distance check.
        Map<String, Object> task = args("taskType", 5, "taskLat", 39.9, "taskLng", 116.4, "checkDistance", true);

        // About 11 m north and 9 m east of the task point, well inside 500.
        String near = photoTakenAt("near.jpg", 39.9001, 116.4001).getPath();
        assertEquals(near, ((Map<?, ?>) ((List<?>) pickFromGallery(task, near)).get(0)).get("path"));

        // About 5.5 km away: the whole pick is refused.
        String far = photoTakenAt("far.jpg", 39.95, 116.4).getPath();
        // One far picture fails the whole pick with code 611, though the near one passes alone.
        assertEquals("error 611", pickFromGallery(task, near, far));

        // A task type without a rule has no limit.
        task.put("taskType", 6);
        // The same far picture passes for type 6, which has no saved rule.
        assertTrue(pickFromGallery(task, far) instanceof List);
    }

    @Test
    public void aLoginAskedForByThePageBringsThePageBackOnTopOnceSignedIn() throws Exception {
        ApiServer server = ApiServer.start();
        // The API base URL points at a local server for this test only and is reset in finally.
        MApiServiceConfig.setBaseUrl(server.baseUrl());
        try {
            page.requireLogin();
            // A second ask within a second is a repeated tap: no second login screen.
            page.requireLogin();
            assertEquals(PassportConfig.getLoginAction(), shadowOf(page).getNextStartedActivity().getAction());
            // Only one login screen was started; the second call within the second was dropped.
            assertNull(shadowOf(page).getNextStartedActivity());

            User user = new User();
            user.id = 7;
            user.token = "token-7";
            // Reporting a logged-in user to UserCenter is what brings the page back.
            UserCenter.getInstance(page).loginSuccess(user, 0);
            shadowOf(Looper.getMainLooper()).idle();
            Intent back = shadowOf(page).getNextStartedActivity();
            assertNotNull(back);
            assertEquals(FlutterContainerActivity.class.getName(), back.getComponent().getClassName());
            // CLEAR_TOP brings the existing page to the front and closes whatever the login left
            // above it.
            assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        } finally {
            MApiServiceConfig.setBaseUrl(null);
            server.stop();
        }
    }

    @Test
    public void thePointPickerRefusesAPointBeyondTheLimitAndAnswersThePageWithOneWithin() throws Exception {
        ApiServer server = ApiServer.start();
        MApiServiceConfig.setBaseUrl(server.baseUrl());
        try {
            // The device stands at the Green Leaf Cafe; the page asks for a point about 1.1 km north.
            Location fix = new Location("gps");
            fix.setLatitude(31.230416);
            fix.setLongitude(121.473701);
            RealTimeLocation.getInstance(page).setLocation(fix);
            // The asked point lies 0.01 degrees of latitude north of the fix, beyond the 500
            // limit.
            call("selectLocationInMap", args("limit", 500.0, "address", "",
                    "location", args("lat", 31.240416, "lng", 121.473701)));
            ShadowActivity.IntentForResult open = shadowOf(page).getNextStartedActivityForResult();
            // Resolved through the package manager, so the check holds whether the intent names
            // the picker's class or not.
            assertEquals(SelectPoiActivity.class.getName(), page.getPackageManager()
                    .resolveActivity(open.intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);

            SelectPoiActivity picker = Robolectric.buildActivity(SelectPoiActivity.class, open.intent).setup().get();
            picker.findViewById(R.id.task_commit).performClick();
            assertFalse(picker.isFinishing());
            assertEquals("太远了，请标注您周边的位置", ShadowToast.getTextOfLatestToast());

            // The map dragged to the bakery about 230 m away: its address shows and is taken.
            picker.onCameraChangeFinish(new CameraPosition.Builder().setTarget(new LatLng(31.229, 121.472)).setZoom(15F).build());
            TextView label = picker.findViewById(R.id.tv_find_shop_poi_name);
            // Up to 3000 rounds of 10 ms looper time and 10 ms sleep; the loop ends either way,
            // and the address assertion at the end catches a missing address.
            for (int i = 0; i < 3000 && !label.getText().toString().startsWith("3 Mill Street"); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(10);
            }
            picker.findViewById(R.id.task_commit).performClick();
            assertTrue(picker.isFinishing());
            // The picker's result goes to every listener with the request code the page used, as
            // the engine would route it.
            for (io.flutter.plugin.common.PluginRegistry.ActivityResultListener listener : resultListeners) {
                listener.onActivityResult(open.requestCode, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
            }
            shadowOf(Looper.getMainLooper()).idle();
            Map<?, ?> point = (Map<?, ?>) answers.get(answers.size() - 1);
            // The dragged point comes back exactly, and the address is the label's text followed
            // by a fixed suffix.
            assertEquals(31.229, (Double) point.get("lat"), 1e-9);
            assertEquals(121.472, (Double) point.get("lng"), 1e-9);
            assertEquals("3 Mill Street的附近", point.get("address"));
        } finally {
            MApiServiceConfig.setBaseUrl(null);
            server.stop();
        }
    }
}
