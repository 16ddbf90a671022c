/*
 * Exercises the new store form end to end: the store name arrives in the starting intent, the
 * category comes back from the type picker, the point from SelectPoiActivity and the photos from
 * the camera or gallery, and only then can the form be saved or submitted. Requests go to an
 * ApiServer started per test, with both the API base URL and the venus.upload.url photo address
 * aimed at it; claimed and submitted stores show up as records the test reads back.
 * openWithCategory and fill replay the user's steps by feeding each child screen's result back
 * into the form, so the tests differ in what they leave out or break.
 */
package com.sankuai.meituan.pai.findstore;

import static com.sankuai.meituan.pai.findstore.FindStoreScreensTest.await;
import static com.sankuai.meituan.pai.taskinfo.TaskInfoActivityTest.shoot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apiserver.ApiServer;
import com.sankuai.meituan.pai.base.widget.listview.HorizontalListView;
import com.sankuai.meituan.pai.location.RealTimeLocation;
import com.sankuai.meituan.pai.model.PoiCategory;
import com.sankuai.meituan.pai.util.NoFastClickUtils;

import android.location.Location;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

/** The new store form and its map picker in the started program, against the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.findstore.newstore")
public class FindNewStoreTest {
    /**
     * Started in setUp and stopped in tearDown; the tests read the stores it recorded through its
     * records method.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        MApiServiceConfig.setBaseUrl(server.baseUrl());
        // Photos go to the address in this property, apart from the API base URL; the
        // failed-upload test points only this one elsewhere to break uploads alone.
        System.setProperty("venus.upload.url", server.baseUrl());
        // The buttons ignore a tap within a second of the last one, in any test before.
        ReflectionHelpers.setStaticField(NoFastClickUtils.class, "lastClickTime", 0L);
    }

    @After
    public void tearDown() {
        // Both addresses are cleared so nothing later in the process sends requests to this
        // stopped server.
        MApiServiceConfig.setBaseUrl(null);
        System.clearProperty("venus.upload.url");
        server.stop();
    }

    /** Opens the form for a store of that name and picks the cafe category in the type picker. */
    private static FindNewStoreActivity openWithCategory(String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindNewStoreActivity.class)
                .putExtra("storeName", name);
        FindNewStoreActivity activity = Robolectric.buildActivity(FindNewStoreActivity.class, intent).setup().get();
        activity.findViewById(R.id.store_type_tv).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // The click starts FindTypeActivity for a result; the test never runs that screen, only
        // checks it got the store name and then answers for it.
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals(FindTypeActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(name, picker.getStringExtra("mStoreName"));
        PoiCategory category = new PoiCategory();
        category.categoryId = 101;
        category.itemName = "Food - Cafe";
        // The answer matches what the type picker's search hands back: the category under
        // mPoiCategory with type 1.
        shadow.receiveResult(picker, FindTypeActivity.RESULT_CODE_TYPE,
                new Intent().putExtra("mPoiCategory", category).putExtra("type", 1));
        // The base hands results on 300 ms later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return activity;
    }

    /** The rest of the form as a user fills it: the address, the map's point, a storefront photo. */
    private static void fill(FindNewStoreActivity activity) throws Exception {
        ((EditText) activity.findViewById(R.id.store_address_et)).setText("8 River Lane");
        // Opening the map starts SelectPoiActivity for a result; building it from the same intent
        // and committing at its starting point gives the result the form would get.
        activity.findViewById(R.id.iv_find_shop_map_snapshot).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity map = Robolectric.buildActivity(SelectPoiActivity.class, pick).setup().get();
        map.findViewById(R.id.task_commit).performClick();
        // The picker's own result code and intent are passed back unchanged, as the platform would
        // deliver them.
        shadowOf(activity).receiveResult(pick, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The storefront photo is taken through the helper shared with the task info tests, in
        // solid gray.
        shoot(activity, activity.findViewById(R.id.take_front_tpv), Color.GRAY);
    }

    private static JsonObject lastRecord(JsonArray records) {
        // Takes the last element; an empty array would throw IndexOutOfBoundsException.
        return records.get(records.size() - 1).getAsJsonObject();
    }

    @Test
    public void aSubmittedStoreIsClaimedWithItsPhotosPlaceThenSentWithItsLink() throws Exception {
        // A form filled in every way but with an empty store name must keep its submit button
        // disabled.
        FindNewStoreActivity unnamed = openWithCategory("");
        fill(unnamed);
        assertFalse(unnamed.findViewById(R.id.task_commit).isEnabled());

        final FindNewStoreActivity activity = openWithCategory("Corner Noodles");
        fill(activity);
        activity.findViewById(R.id.task_commit).performClick();
        // Submission runs on other threads; the activity finishing is the sign it is done.
        await(activity::isFinishing);
        assertEquals(activity.getString(R.string.submit_success), ShadowToast.getTextOfLatestToast());
        JsonObject store = lastRecord(server.records("rawpois"));
        // claimPhotolist and photolist are stored as JSON text inside the record, so each is
        // parsed again before its first photo is read.
        JsonObject claimed = new JsonParser().parse(store.get("claimPhotolist").getAsString()).getAsJsonArray()
                .get(0).getAsJsonObject();
        Location here = RealTimeLocation.getInstance(RuntimeEnvironment.getApplication()).getLocation();
        // Claimed coordinates are in millionths of a degree, so a latitude of 31.23 is stored as
        // about 31230000; a tolerance of 1 absorbs rounding.
        assertEquals(here.getLatitude() * 1E6, claimed.get("lat").getAsDouble(), 1);
        assertEquals(here.getLongitude() * 1E6, claimed.get("lng").getAsDouble(), 1);
        JsonObject sent = new JsonParser().parse(store.get("photolist").getAsString()).getAsJsonArray()
                .get(0).getAsJsonObject();
        // A sent photo carries the link the upload returned, which lies under the server's files
        // path, so the upload went through venus.upload.url.
        assertTrue(sent.get("url").getAsString().startsWith(server.baseUrl() + "/files/"));
        assertTrue(store.get("submitted").getAsBoolean());
    }

    @Test
    public void aFailedUploadIsToldAndTheStoreIsNotSubmitted() throws Exception {
        // A server started and stopped at once leaves an address where nothing listens, so every
        // photo upload fails while API calls still reach the main server.
        ApiServer photoStore = ApiServer.start();
        System.setProperty("venus.upload.url", photoStore.baseUrl());
        photoStore.stop();
        final FindNewStoreActivity activity = openWithCategory("Corner Noodles");
        fill(activity);
        activity.findViewById(R.id.task_commit).performClick();
        await(activity::isFinishing);
        assertEquals("图片上传失败,已保存到待提交列表", ShadowToast.getTextOfLatestToast());
        // claimed (kept to be submitted later), not submitted
        JsonObject store = lastRecord(server.records("rawpois"));
        // The claim is recorded before the upload and the submission only after it, so a failed
        // upload leaves the claim without the submitted flag.
        assertTrue(store.has("claimPhotolist"));
        assertFalse(store.has("submitted"));
    }

    @Test
    public void aPickedCategoryLoadsItsRulesAndTheFormWaitsForItsStorefrontPhoto() throws Exception {
        final Activity activity = openWithCategory("Corner Noodles");
        final TextView type = (TextView) activity.findViewById(R.id.store_type_tv);
        assertEquals("Corner Noodles", ((TextView) activity.findViewById(R.id.store_name_tv)).getText().toString());

        assertEquals("Food - Cafe", type.getText().toString());
        final TextView rules = (TextView) activity.findViewById(R.id.standard_tv);
        // The rules arrive from the server after the category is applied, so the test waits for
        // any text before comparing.
        await(() -> rules.getText().length() > 0);
        // The single rule is followed by a newline.
        assertEquals("The sign must be readable\n", rules.getText().toString());
        // The cafe category yields one tag, Storefront, in the collect list.
        ListAdapter tags = ((HorizontalListView) activity.findViewById(R.id.collect_list)).getAdapter();
        assertEquals(1, tags.getCount());
        assertEquals("Storefront", tags.getItem(0));
        // Name, category and state are there; without an address and a storefront photo it can
        // be neither saved nor submitted.
        assertFalse(activity.findViewById(R.id.task_save).isEnabled());
        assertFalse(activity.findViewById(R.id.task_commit).isEnabled());
    }

    @Test
    public void aCompleteFormIsSavedAsAClaimedStore() throws Exception {
        final FindNewStoreActivity activity = openWithCategory("Corner Noodles");
        ((EditText) activity.findViewById(R.id.store_address_et)).setText("8 River Lane");
        // An address alone is not enough: the storefront photo is still missing.
        assertFalse(activity.findViewById(R.id.task_save).isEnabled());

        // A storefront photo picked from the gallery (tag 0, gallery 200).
        File photo = new File(activity.getCacheDir(), "front.jpg");
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getPath());
        // The gallery's answer goes straight to the form's fragment, as the gallery screen would
        // deliver it, with the picked file path under image_list.
        activity.fragment.onActivityResult(200, Activity.RESULT_OK, new Intent().putStringArrayListExtra("image_list", picked));
        // Lets the delayed hand-off of the result run before the button state is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(activity.findViewById(R.id.task_save).isEnabled());

        activity.findViewById(R.id.task_save).performClick();
        await(activity::isFinishing);
        assertEquals(activity.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theMapPickerHandsBackANearPointAndRefusesAFarOne() throws Exception {
        // This form has no category yet; the map picker can be opened anyway.
        Intent form = new Intent(RuntimeEnvironment.getApplication(), FindNewStoreActivity.class)
                .putExtra("storeName", "Corner Noodles");
        Activity formActivity = Robolectric.buildActivity(FindNewStoreActivity.class, form).setup().get();
        formActivity.findViewById(R.id.iv_find_shop_map_snapshot).performClick();
        Intent pick = shadowOf(formActivity).getNextStartedActivityForResult().intent;
        assertEquals(SelectPoiActivity.class.getName(), pick.getComponent().getClassName());
        Location here = RealTimeLocation.getInstance(RuntimeEnvironment.getApplication()).getLocation();

        Activity near = Robolectric.buildActivity(SelectPoiActivity.class, pick).setup().get();
        near.findViewById(R.id.task_commit).performClick();
        assertTrue(near.isFinishing());
        assertEquals(SelectPoiActivity.RESULT_POI_SELECTED, shadowOf(near).getResultCode());
        Intent result = shadowOf(near).getResultIntent();
        // Committing the picker unmoved hands back the device's own point, lat and lon both within
        // 1e-9.
        assertEquals(here.getLatitude(), result.getDoubleExtra("lat", 0), 1e-9);
        assertEquals(here.getLongitude(), result.getDoubleExtra("lon", 0), 1e-9);

        // About 1.1 km north of the device: too far to mark.
        Intent farPick = new Intent(pick).putExtra("location",
                new LatLng(here.getLatitude() + 0.01, here.getLongitude()));
        // A copy of the form's intent with only the location extra replaced, so everything else
        // the picker reads stays the same.
        Activity far = Robolectric.buildActivity(SelectPoiActivity.class, farPick).setup().get();
        far.findViewById(R.id.task_commit).performClick();
        // A refused point keeps the picker open and shows a toast instead of setting a result.
        assertFalse(far.isFinishing());
        assertEquals("太远了，请标注您周边的位置", ShadowToast.getTextOfLatestToast());
    }
}
