/*
 * Tests MallActivity's two-step flow for adding a store to a known mall, run under Robolectric.
 * setUp points three global settings at one ApiServer: the MApiServiceConfig base URL,
 * ServerConfig.serverHost and the upload URL property. The main test launches with a MallPoi extra
 * and gives MallStepFragment, tagged "step", the building photo with a position. It waits for
 * store categories and prices, then submits to bring in StoreStepFragment. There it fills the
 * name, a facade photo and a category, submits, and checks the request the uploader receives. The
 * storeStep and mallIntent helpers skip the mall step by sending NEXT straight to the activity;
 * two shorter tests use them to check the default floor and a rotation.
 */
package com.sankuai.meituan.pai.mall.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.google.gson.Gson;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apiserver.ApiServer;
import com.sankuai.meituan.pai.mall.MallAction;
import com.sankuai.meituan.pai.model.ServerConfig;
import com.sankuai.meituan.pai.model.datarequest.commit.model.PhotoInfo;
import com.sankuai.meituan.pai.model.datarequest.mall.model.MallPoi;
import com.sankuai.meituan.pai.model.datarequest.mall.model.StoreSavePoi;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * A mall's shooting: the mall's photo places it, its store kinds and prices load, the store step
 * saves a store of the mall with its photos (the claim on the API server stand-in) and hands them to
 * the uploader under the saved id. The mall server's paths are the stand-in's too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.mall.store.shoot")
public class MallActivityTest {

    private ApiServer apiServer;

    @Before
    public void setUp() throws Exception {
        apiServer = ApiServer.start();
        // These settings are process-wide; tearDown resets each one so later tests see the
        // defaults.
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
     * Checks the condition before each of up to 500 rounds of idle plus 20 ms, then asserts it
     * once more, so a timeout fails as an assertion.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    /**
     * Writes a real 8x8 JPEG under the cache dir and returns its path, so every photo path given
     * to the fragments exists.
     */
    private static String photo(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    @Test
    public void aStoreOfTheMallIsSavedAndItsPhotosGoToTheUploader() throws Exception {
        MallPoi mall = new MallPoi();
        mall.setPoiId(7);
        mall.setPointName("Grand Mall");
        mall.setAddress("1 Road");
        // The mall's name and address are what the store step later shows as its header.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MallActivity.class).putExtra("extra_poi", mall);
        final MallActivity activity = Robolectric.buildActivity(MallActivity.class, intent).setup().get();
        final List<PhotoCommitRequest> uploads = new ArrayList<>();
        DataManager.getInstance().getUploader().addListener((request, success) -> uploads.add(request));

        MallStepFragment mallStep = (MallStepFragment) activity.getSupportFragmentManager().findFragmentByTag("step");
        // Submit starts disabled because no building photo has been taken yet.
        assertFalse(activity.findViewById(R.id.submit_button).isEnabled());
        String building = photo("building.jpg");
        // Request code 2 with a LatLng: the photo becomes the task's building picture, and the
        // position goes with it.
        mallStep.onPhotoReady(2, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), building, new LatLng(39.9, 116.4));
        assertEquals(building, activity.getTask().getBuildingPics());
        // Categories and prices arrive asynchronously, and both must be non-null before the status
        // text and the store step can be checked.
        waitFor(() -> activity.getStoreCategories() != null && activity.getStreetPoiPrice() != null);
        assertEquals("定位完成", ((TextView) activity.findViewById(R.id.text_status)).getText().toString());

        // The idle lets the fragment transaction run, so the lookup by the tag "StoreStepFragment"
        // finds the new step.
        activity.findViewById(R.id.submit_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final StoreStepFragment storeStep = (StoreStepFragment) activity.getSupportFragmentManager().findFragmentByTag("StoreStepFragment");
        assertEquals("Grand Mall", ((TextView) storeStep.getView().findViewById(R.id.street_name)).getText().toString());
        // The price label comes from the prices loaded above, shown with the 元 suffix.
        assertEquals("1.5元", ((TextView) storeStep.getView().findViewById(R.id.street_takepic_2_price)).getText().toString());

        // A facade photo and a category; the phone photo is optional here.
        ((EditText) storeStep.getView().findViewById(R.id.street_poi_name_text)).setText("Tea");
        String facade = photo("facade.jpg");
        storeStep.onPhotoCaptured(101, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), facade, null);
        // A name and a facade photo are not enough on their own; submit stays disabled until a
        // category is chosen.
        assertFalse(storeStep.submitButton.isEnabled());
        storeStep.getView().findViewById(R.string.store_category_row).performClick();
        // Tapping the category row opens a list dialog; choosing item 1 picks "Shoes", whose type
        // id is 9, and that choice enables submit.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(1);
        assertEquals("Shoes", ((TextView) storeStep.getView().findViewById(R.id.route_catelogue_text)).getText().toString());
        assertEquals(9, storeStep.getTypeId());
        assertTrue(storeStep.submitButton.isEnabled());

        storeStep.submitButton.performClick();
        // The save and the upload run asynchronously after the click, so the test polls until the
        // listener has a request.
        waitFor(() -> !uploads.isEmpty());
        PhotoCommitRequest upload = uploads.get(0);
        assertTrue(upload.getPoiId() > 0);
        assertEquals(2, upload.getType());
        assertEquals(2, upload.getPhotos().size());
        // The building photo from the mall step comes first, with type 1, and the facade photo
        // follows it.
        PhotoInfo first = upload.getPhotos().get(0);
        assertEquals(1, first.getType());
        assertEquals(building, first.getPath());
        assertEquals(facade, upload.getPhotos().get(1).getPath());
    }

    /**
     * Skips the mall step by sending NEXT with an empty StoreSavePoi to the activity, then idles
     * so the transaction runs before looking the fragment up by tag.
     */
    private static StoreStepFragment storeStep(MallActivity activity) {
        Bundle args = new Bundle();
        args.putSerializable("save_poi", new StoreSavePoi());
        activity.onAction(MallAction.NEXT, args);
        shadowOf(Looper.getMainLooper()).idle();
        return (StoreStepFragment) activity.getSupportFragmentManager().findFragmentByTag("StoreStepFragment");
    }

    /**
     * Only a name is set, which is enough for the activity to start on this mall.
     */
    private static Intent mallIntent() {
        MallPoi mall = new MallPoi();
        mall.setPointName("Grand Mall");
        return new Intent(RuntimeEnvironment.getApplication(), MallActivity.class).putExtra("extra_poi", mall);
    }

    @Test
    public void aStoreWithItsFloorClearedIsSavedOnTheFirstFloor() {
        StoreStepFragment storeStep = storeStep(Robolectric.buildActivity(MallActivity.class, mallIntent()).setup().get());
        storeStep.countEdit.setText("");
        // With the floor field cleared, the bundle built for saving still carries floor 1.
        assertEquals(1, ((StoreSavePoi) storeStep.buildSaveBundle().getSerializable("save_poi")).getFloor());
    }

    @Test
    public void aRotationKeepsTheStoreStepWithItsPhonePhotos() throws Exception {
        ActivityController<MallActivity> controller = Robolectric.buildActivity(MallActivity.class, mallIntent()).setup();
        StoreStepFragment storeStep = storeStep(controller.get());
        // The category is set directly by index, with no dialog, before the two photos under codes
        // 101 and 102.
        storeStep.setCategoryIndex(1);
        storeStep.onPhotoCaptured(101, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), photo("facade.jpg"), null);
        String phone = photo("phone.jpg");
        storeStep.onPhotoCaptured(102, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), phone, null);

        // recreate rebuilds the activity from saved state; the fragment restored into
        // fragment_container must be the store step, still holding the phone photo's path.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(shown instanceof StoreStepFragment);
        assertEquals(phone, ((StoreStepFragment) shown).telephoneFilePath1);
    }
}
