/*
 * End-to-end test of creating a new mall in NewMallActivity under Robolectric. setUp points three
 * global settings at one ApiServer: the MApiServiceConfig base URL, ServerConfig.serverHost and
 * the venus.upload.url system property. tearDown undoes all three. The main test places a GPS fix
 * in RealTimeLocation before the screen starts and waits for the prices to load. It feeds two
 * photos to NewMallFragment through onPhotoCaptured, clicks submit and waits until a listener on
 * the shared uploader receives the PhotoCommitRequest. The second test checks that the task
 * survives a recreate.
 */
package com.sankuai.meituan.pai.mall.newmall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.location.Location;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps.SupportMapFragment;
import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apiserver.ApiServer;
import com.sankuai.meituan.pai.location.RealTimeLocation;
import com.sankuai.meituan.pai.model.ServerConfig;
import com.sankuai.meituan.pai.upload.DataManager;
import com.sankuai.meituan.pai.upload.PhotoCommitRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * A new mall: the device's fix places it on the map and loads the photo prices there (the
 * stand-in's mall server), its building and address photos are taken, and the submit saves it
 * (the claim on the API server stand-in) and hands its photos to the uploader under the saved id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.mall.newmall.shoot")
public class NewMallActivityTest {

    private ApiServer apiServer;

    @Before
    public void setUp() throws Exception {
        apiServer = ApiServer.start();
        // All three settings are process-wide, so each must be reset in tearDown or it leaks into
        // later tests.
        MApiServiceConfig.setBaseUrl(apiServer.baseUrl());
        ServerConfig.serverHost = apiServer.baseUrl();
        System.setProperty("venus.upload.url", apiServer.baseUrl());
    }

    @After
    public void tearDown() {
        ServerConfig.serverHost = ServerConfig.BASE_URL;
        MApiServiceConfig.setBaseUrl(null);
        System.clearProperty("venus.upload.url");
        apiServer.stop();
    }

    /**
     * The condition is checked before each round, for up to 500 rounds of idle plus 20 ms, and
     * once more at the end; a condition that turns true on the last round still passes, and a
     * timeout fails as a plain assertion error.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    /**
     * Writes a real 8x8 JPEG into the app's cache dir, so each path handed to the fragment names
     * an existing image file.
     */
    private static String photo(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    @Test
    public void aNewMallIsSavedAndItsPhotosGoToTheUploader() throws Exception {
        Location fix = new Location("gps");
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setAccuracy(12);
        // The fix is set on the singleton before the activity is built, so the screen already has
        // a position when it starts.
        RealTimeLocation.getInstance(RuntimeEnvironment.getApplication()).setLocation(fix);
        final NewMallActivity activity = Robolectric.buildActivity(NewMallActivity.class).setup().get();
        final List<PhotoCommitRequest> uploads = new ArrayList<>();
        // The listener records every request whether or not it succeeded, since the assertions
        // below only inspect what was handed over.
        DataManager.getInstance().getUploader().addListener((request, success) -> uploads.add(request));

        final NewMallFragment page = (NewMallFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.root_layout);
        // poiPrices is filled by an asynchronous load, so its being non-null marks the load as
        // done.
        waitFor(() -> page.poiPrices != null);
        SupportMapFragment map = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mall_map_fragment);
        assertEquals(1, map.getMap().getMapScreenMarkers().size());
        assertEquals("1.5元", ((TextView) activity.findViewById(R.id.name_price_text)).getText().toString());
        // Before any photo, the facade button starts disabled.
        assertFalse(activity.findViewById(R.id.facade_photo_button).isEnabled());

        ((EditText) activity.findViewById(R.id.name_text)).setText("Grand Mall");
        String building = photo("mall.jpg");
        // Request code 101 carries the building photo, and the idle runs any posted updates before
        // the task and buttons are checked.
        page.onPhotoCaptured(101, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), building, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(building, activity.getTask().getBuildingPics());
        assertTrue(activity.findViewById(R.id.facade_photo_button).isEnabled());
        // With only the building photo taken, submit stays disabled; the address photo under code
        // 102 enables it.
        assertFalse(page.submitButton.isEnabled());
        String address = photo("address.jpg");
        page.onPhotoCaptured(102, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), address, null);
        assertTrue(page.submitButton.isEnabled());

        page.submitButton.performClick();
        // The upload arrives asynchronously after the click, so the test polls the listener's
        // list.
        waitFor(() -> !uploads.isEmpty());
        PhotoCommitRequest upload = uploads.get(0);
        // A positive poi id shows the request is keyed by the id returned when the mall was saved.
        assertTrue(upload.getPoiId() > 0);
        assertEquals(2, upload.getType());
        assertEquals(2, upload.getPhotos().size());
        // Photos keep their capture order: the building photo first with type 1, then the address
        // photo with type 4.
        assertEquals(1, upload.getPhotos().get(0).getType());
        assertEquals(building, upload.getPhotos().get(0).getPath());
        assertEquals(4, upload.getPhotos().get(1).getType());
        assertEquals(address, upload.getPhotos().get(1).getPath());
        // Handing off the upload also finishes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRecreatedScreenStillHasItsTask() {
        // recreate tears the activity down and rebuilds it from saved state, and the new instance
        // must still return a task.
        ActivityController<NewMallActivity> controller = Robolectric.buildActivity(NewMallActivity.class).setup();
        controller.recreate();
        assertNotNull(controller.get().getTask());
    }
}
