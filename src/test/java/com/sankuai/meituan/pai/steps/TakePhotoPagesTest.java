/*
 * Tests TakePhotoIn and TakePhotoOut on a PoiTypeActivity host, plus the full path from
 * PoiTypeActivity into StepsActivity. prepare(), which TakePhotoNeighborTest also uses, starts a
 * local ApiServer and routes both the API base URL and the venus.upload.url property to it, so
 * saves and photo uploads land there; tearDown undoes both. The tests shoot slots in order and
 * watch which buttons are enabled and which status text shows. They then submit and either catch
 * the PhotoCommitRequest on DataManager's queue or read the records the server kept.
 */
package com.sankuai.meituan.pai.steps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.widget.TextView;

import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meituan.passport.UserCenter;
import com.meituan.passport.pojo.User;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apiserver.ApiServer;
import com.sankuai.meituan.pai.base.widget.TakePhotoView;
import com.sankuai.meituan.pai.network.api.model.TaskPoi;
import com.sankuai.meituan.pai.upload.DataManager;
import com.sankuai.meituan.pai.upload.PhotoCommitRequest;
import com.sankuai.meituan.pai.util.PhotoUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The take-photo pages on the capture host (in a building: building, storefront and phone photos;
 * on the street: door and phone photos): the photos in order, then the submit saves them (the claim
 * on the API server stand-in) and hands them to the uploader.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.steps")
public class TakePhotoPagesTest {

    private ApiServer apiServer;

    @Before
    public void setUp() throws Exception {
        apiServer = prepare();
    }

    /** A take-photo page's test: the camera's storage, the API server stand-in (also the photo store), a signed-in user. */
    public static ApiServer prepare() throws Exception {
        // The support library's FileProvider keeps the storage root it first saw; each test has its own.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is private and static: reflection opens it and get(null) reads it.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ApiServer apiServer = ApiServer.start();
        MApiServiceConfig.setBaseUrl(apiServer.baseUrl());
        // Uploaded files go to the local server too, so the map-point test can check that their
        // URLs start with its /files/ path.
        System.setProperty("venus.upload.url", apiServer.baseUrl());
        User user = new User();
        user.id = 4711L;
        user.token = "token";
        // The user is signed in before any screen is built, so every page starts with a user
        // present.
        UserCenter.getInstance(RuntimeEnvironment.getApplication()).loginSuccess(user, 200);
        return apiServer;
    }

    @After
    public void tearDown() {
        MApiServiceConfig.setBaseUrl(null);
        // The property lives in the JVM, so it is cleared to keep it from reaching later tests.
        System.clearProperty("venus.upload.url");
        apiServer.stop();
    }

    /**
     * Hosts a page in a resumed PoiTypeActivity started with poi 7. commitNow followed by an idle
     * leaves the page's views and posted work ready.
     */
    private static PoiTypeActivity host(Fragment page) {
        TaskPoi poi = new Gson().fromJson("{\"id\":7,\"pointName\":\"老街面馆\",\"address\":\"长安街1号\"}", TaskPoi.class);
        PoiTypeActivity activity = Robolectric.buildActivity(PoiTypeActivity.class,
                new Intent().putExtra("extra_poi", poi)).setup().get();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content, page).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Taps a slot's camera button and answers with a picture at the path the camera was given. */
    public static void shoot(Activity activity, int slot) throws Exception {
        // Reads the output path the page stored in PhotoUtil's preferences, writes an 8 by 8 JPEG
        // there, and answers without data. Unlike the helper in TakePhotoNotFoundInTest, the host
        // is not stopped around the result.
        activity.findViewById(slot).findViewById(R.id.image_pai_iv).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        File shot = new File(activity.getSharedPreferences(PhotoUtil.PREFERENCE_NAME, Context.MODE_PRIVATE)
                .getString(PhotoUtil.PREFERENCE_KEY_FILE_NAME, ""));
        shot.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs at most 500 rounds of idle plus a 20 ms sleep, about 10 seconds, then makes one
     * asserting call.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int count(Activity activity, int slot) {
        return ((TakePhotoView) activity.findViewById(slot)).getmImgInfoList().size();
    }

    @Test
    public void thePhotosInOrderAreSavedAndHandedToTheUploader() throws Exception {
        PoiTypeActivity activity = host(new TakePhotoIn());
        final List<PhotoCommitRequest> uploads = new ArrayList<>();
        // The listener records every request the queue reports, whether or not its upload
        // succeeded, so the test can read the photos handed over.
        DataManager.getInstance().getQueue().addListener((request, success) -> uploads.add(request));
        assertFalse(activity.findViewById(R.id.storefront).isEnabled());
        assertFalse(activity.findViewById(R.id.submit_btn).isEnabled());

        shoot(activity, R.id.building);
        // A building photo with no place in it leaves the point unplaced.
        assertEquals(activity.getString(R.string.take_photo_out_millet_status_gps_not_good),
                ((TextView) activity.findViewById(R.id.statusText)).getText().toString());
        // Each slot opens only after the one before it holds a photo: storefront after building,
        // phone after storefront, and submit after phone.
        assertTrue(activity.findViewById(R.id.storefront).isEnabled());
        assertFalse(activity.findViewById(R.id.phone).isEnabled());
        shoot(activity, R.id.storefront);
        assertFalse(activity.findViewById(R.id.submit_btn).isEnabled());
        shoot(activity, R.id.phone);
        assertTrue(activity.findViewById(R.id.submit_btn).isEnabled());

        activity.findViewById(R.id.submit_btn).performClick();
        confirm();
        // Submit asks first. After the answer the button stays disabled until the request has
        // reached the queue.
        assertFalse(activity.findViewById(R.id.submit_btn).isEnabled());
        waitFor(() -> !uploads.isEmpty());
        PhotoCommitRequest upload = uploads.get(0);
        assertEquals(3, upload.getPhotos().size());
        for (int i = 0; i < 3; i++) {
            // The three photos arrive with types 1, 2 and 3 in that order, each with a non-empty
            // hash.
            assertEquals(i + 1, upload.getPhotos().get(i).getType());
            assertFalse(upload.getPhotos().get(i).getHash().isEmpty());
        }
        assertTrue(activity.findViewById(R.id.submit_btn).isEnabled());
    }

    @Test
    public void aMapPointsPhotosAreSubmittedAsItsClaimedTaskWithTheirLinks() throws Exception {
        // the home map's point, its type, then the step flow's page of that type
        TaskPoi poi = new Gson().fromJson("{\"id\":5001,\"pointName\":\"Green Leaf Cafe\"}", TaskPoi.class);
        PoiTypeActivity type = Robolectric.buildActivity(PoiTypeActivity.class,
                new Intent().putExtra("extra_poi", poi)).setup().get();
        // On the type screen, button18 and then button11 start StepsActivity. That started intent
        // is used to build it, so the steps screen receives exactly what the type screen put in.
        type.findViewById(R.id.button18).performClick();
        type.findViewById(R.id.button11).performClick();
        StepsActivity activity = Robolectric.buildActivity(StepsActivity.class,
                shadowOf(type).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shoot(activity, R.id.building);
        shoot(activity, R.id.storefront);
        shoot(activity, R.id.phone);

        activity.findViewById(R.id.submit_btn).performClick();
        confirm();
        waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonArray submitted = apiServer.records("submitted");
        // The server keeps each submitted task under "submitted", and the last one is read. Its
        // compscommit field is itself JSON text, so it is parsed a second time into an array of
        // three photos.
        JsonObject task = submitted.get(submitted.size() - 1).getAsJsonObject();
        assertEquals(5001, task.get("poiId").getAsInt());
        JsonArray photos = new JsonParser().parse(task.get("compscommit").getAsString()).getAsJsonArray();
        assertEquals(3, photos.size());
        for (int i = 0; i < 3; i++) {
            assertTrue(photos.get(i).getAsJsonObject().get("url").getAsString().startsWith(apiServer.baseUrl() + "/files/"));
        }
    }

    @Test
    public void deletingTheOnlyBuildingPhotoAsksFirstAndTakesTheLaterSlots() throws Exception {
        PoiTypeActivity activity = host(new TakePhotoIn());
        shoot(activity, R.id.building);
        shoot(activity, R.id.storefront);
        TakePhotoIn page = (TakePhotoIn) activity.getSupportFragmentManager().findFragmentById(R.id.content);

        // The delete is fed to the page directly with id 0, the only building photo. The dialog
        // appears first, and the photo stays until it is confirmed.
        page.onActivityResult(5, 200, new Intent().putExtra("id", 0));
        assertEquals(1, count(activity, R.id.building));
        confirm();
        assertEquals(0, count(activity, R.id.building));
        // Confirming also empties the later storefront slot and locks it, and the status goes back
        // to take_photo_out_millet_status_having_photo.
        assertEquals(0, count(activity, R.id.storefront));
        assertFalse(activity.findViewById(R.id.storefront).isEnabled());
        assertEquals(activity.getString(R.string.take_photo_out_millet_status_having_photo),
                ((TextView) activity.findViewById(R.id.statusText)).getText().toString());
    }

    @Test
    public void aRefusedSaveCommitsNothingAndGivesTheButtonBack() throws Exception {
        PoiTypeActivity activity = host(new TakePhotoIn());
        final List<PhotoCommitRequest> uploads = new ArrayList<>();
        DataManager.getInstance().getQueue().addListener((request, success) -> uploads.add(request));
        shoot(activity, R.id.building);
        shoot(activity, R.id.storefront);
        shoot(activity, R.id.phone);
        // Stopping the server before save makes the request fail. Save is disabled while the
        // request runs and comes back after the failure, and nothing reaches the upload queue.
        apiServer.stop();

        activity.findViewById(R.id.save_btn).performClick();
        assertFalse(activity.findViewById(R.id.save_btn).isEnabled());
        waitFor(() -> activity.findViewById(R.id.save_btn).isEnabled());
        assertTrue(uploads.isEmpty());
    }

    @Test
    public void theStreetPageSavesItsDoorAndPhonePhotosAndHandsThemToTheUploader() throws Exception {
        PoiTypeActivity activity = host(new TakePhotoOut());
        final List<PhotoCommitRequest> uploads = new ArrayList<>();
        DataManager.getInstance().getQueue().addListener((request, success) -> uploads.add(request));
        assertFalse(activity.findViewById(R.id.btn_phone_photo).isEnabled());
        assertFalse(activity.findViewById(R.id.submit).isEnabled());

        shoot(activity, R.id.btn_door_photo);
        // The door shot gets status_got_location and opens the phone slot.
        assertEquals(activity.getString(R.string.status_got_location),
                ((TextView) activity.findViewById(R.id.status_text)).getText().toString());
        assertTrue(activity.findViewById(R.id.btn_phone_photo).isEnabled());
        shoot(activity, R.id.btn_phone_photo);
        assertTrue(activity.findViewById(R.id.submit).isEnabled());

        // Unlike the indoor page, submit here goes on without a confirm dialog. The request
        // carries the door photo as type 2 and the phone photo as type 3.
        activity.findViewById(R.id.submit).performClick();
        waitFor(() -> !uploads.isEmpty());
        PhotoCommitRequest upload = uploads.get(0);
        assertEquals(2, upload.getPhotos().size());
        assertEquals(2, upload.getPhotos().get(0).getType());
        assertEquals(3, upload.getPhotos().get(1).getType());
        assertTrue(activity.findViewById(R.id.submit).isEnabled());
    }

    @Test
    public void aDoorPhotoWhosePartnerIsUnplacedGoesOnlyWithAllPhotos() throws Exception {
        PoiTypeActivity activity = host(new TakePhotoOut());
        // The page receives two door shots and a phone shot before the deletion is fed to it with
        // id 0.
        shoot(activity, R.id.btn_door_photo);
        shoot(activity, R.id.btn_door_photo);
        shoot(activity, R.id.btn_phone_photo);
        TakePhotoOut page = (TakePhotoOut) activity.getSupportFragmentManager().findFragmentById(R.id.content);

        // The other door photo holds no place, so the delete asks first.
        page.onActivityResult(3, 200, new Intent().putExtra("id", 0));
        assertEquals(2, count(activity, R.id.btn_door_photo));
        // Confirming clears every door and phone photo, not just the first, and the status returns
        // to status_take_door_front.
        confirm();
        assertEquals(0, count(activity, R.id.btn_door_photo));
        assertEquals(0, count(activity, R.id.btn_phone_photo));
        assertEquals(activity.getString(R.string.status_take_door_front),
                ((TextView) activity.findViewById(R.id.status_text)).getText().toString());
    }
}
