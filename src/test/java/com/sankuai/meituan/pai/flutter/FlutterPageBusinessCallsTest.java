package com.sankuai.meituan.pai.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.MediaStore;

import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.sankuai.meituan.pai.apiserver.ApiServer;
import com.sankuai.meituan.pai.base.PaiApplication;
import com.sankuai.meituan.pai.imagebrowser.ImageShowListActivity;
import com.sankuai.meituan.pai.location.RealTimeLocation;
import com.sankuai.meituan.pai.util.PhotoUtil;
import com.sankuai.pai.paidian_shoptask.ISCPaidianBusinessPlugin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowScanResult;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A Flutter page that the program opens by its link (paidian://flutter): the business calls of its
 * Dart code, as the engine delivers them, reach the app's handlers.
 */
@RunWith(RobolectricTestRunner.class)
// A sandbox of its own: the routes, the engine and its plugins keep the first start of the process.
@Config(instrumentedPackages = "com.sankuai.meituan.pai.flutter.calls")
public class FlutterPageBusinessCallsTest {
    private static final String BUSINESS = "com.meituan.pai/paidian_business_plugin";

    private final List<Object> answers = new ArrayList<>();
    private ApiServer server;
    private PaiApplication app;
    private FlutterContainerActivity page;

    @Before
    public void startTheProgramAndOpenThePage() throws Exception {
        server = ApiServer.start();
        MApiServiceConfig.setBaseUrl(server.baseUrl());
        System.setProperty("locate.base.url", server.baseUrl() + "/");
        app = (PaiApplication) RuntimeEnvironment.getApplication();
        // A phone whose user has granted the app's permissions, with a Wi-Fi network around.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("Cafe", "0a:1b:2c:3d:4e:5f", "", -50, 2412)));
        app.onProtocolAgreed();

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("paidian://flutter/mtf?mtf_page=paidian_task_page&poiid=5003"));
        ResolveInfo target = app.getPackageManager().resolveActivity(link, 0);
        page = Robolectric.buildActivity(FlutterContainerActivity.class,
                link.setClassName(app, target.activityInfo.name)).setup().get();
    }

    @After
    public void tearDown() {
        System.clearProperty("locate.base.url");
        MApiServiceConfig.setBaseUrl(null);
        server.stop();
    }

    /** The image picker's call of the page's Dart code; its answer comes when the picture does. */
    private void getImage(int source) {
        SubTaskFlutterPageTest.call(ISCPaidianBusinessPlugin.CHANNEL_NAME, "getImage",
                Collections.singletonMap("source", source), answers);
    }

    @Test
    // A process of its own: the plugin makes its pickers with the first page of the process, and
    // then follows the pages of that process's application (a test's application is a new one).
    @Config(instrumentedPackages = "com.sankuai.meituan.pai.flutter.image")
    public void getImageOpensTheCameraOrTheGalleryAndAnswersThePictureTaken() throws Exception {
        getImage(0);
        ShadowActivity.IntentForResult camera = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The phone's camera writes its shot where the app asked, and comes back.
        File shot = new File(page.getSharedPreferences(PhotoUtil.PREFERENCE_NAME, 0)
                .getString(PhotoUtil.PREFERENCE_KEY_FILE_NAME, null));
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(page).receiveResult(camera.intent, Activity.RESULT_OK, null);
        SubTaskFlutterPageTest.await(() -> !answers.isEmpty());
        String taken = (String) ((List<Map<?, ?>>) answers.get(0)).get(0).get("path");
        assertTrue(new File(taken).isFile());

        getImage(1);
        ShadowActivity.IntentForResult gallery = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(ImageShowListActivity.class.getName(), gallery.intent.getComponent().getClassName());
        shadowOf(page).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("image_list", new ArrayList<>(Collections.singletonList(taken))));
        SubTaskFlutterPageTest.await(() -> answers.size() == 2);
        assertEquals(taken, ((List<Map<?, ?>>) answers.get(1)).get(0).get("path"));
    }

    @Test
    public void isJailBreakAnswersTheShadowModulesFlag() {
        assertEquals(0, SubTaskFlutterPageTest.call(BUSINESS, "isJailBreak", null));
    }

    @Test
    public void getCityAnswersTheCityOfTheLocationLookup() throws Exception {
        SubTaskFlutterPageTest.await(() -> !RealTimeLocation.getInstance(app).getCityId().isEmpty());
        Map<?, ?> city = (Map<?, ?>) SubTaskFlutterPageTest.call(BUSINESS, "getCity", new HashMap<>());
        assertEquals(1L, city.get("cityID"));
        assertEquals("Shanghai", city.get("cityName"));
    }
}
