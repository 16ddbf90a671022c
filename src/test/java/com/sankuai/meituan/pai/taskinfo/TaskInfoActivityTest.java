/*
 * Runs the task page under Robolectric against a local API server started for each test, with both
 * the API base URL and the upload URL property pointing at it. Tests open the page for a poi id
 * and wait for the task name to load. They then pick the found-outside choice to load the fields,
 * and fill photo fields through shoot, which plays the system camera by writing a JPEG into the
 * file the app asked for. The server's recorded requests then show what saving and committing
 * sent.
 */
package com.sankuai.meituan.pai.taskinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apimodel.UsernonsubmitlistBin;
import com.sankuai.meituan.pai.apiserver.ApiServer;
import com.sankuai.meituan.pai.base.widget.TakePhotoView;
import com.sankuai.meituan.pai.camera.OptimizationCameraActivity;
import com.sankuai.meituan.pai.base.widget.listview.HorizontalListView;
import com.sankuai.meituan.pai.location.RealTimeLocation;
import com.sankuai.meituan.pai.model.Options;
import com.sankuai.meituan.pai.model.TaskNonSubmitListRes;
import com.sankuai.meituan.pai.util.MApiUtils;
import com.sankuai.meituan.pai.util.PhotoUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The task page: it loads the task from the API server stand-in, saving claims it there, and
 * committing uploads its shots and submits it with their links.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.taskinfo.start")
public class TaskInfoActivityTest {
    /**
     * Started fresh before each test and stopped after it, so records left by one test are not
     * read by another.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        // Both the request base URL and the upload property point at the same server, so claims,
        // submissions and photo uploads all land in its records.
        MApiServiceConfig.setBaseUrl(server.baseUrl());
        System.setProperty("venus.upload.url", server.baseUrl());
    }

    @After
    public void tearDown() {
        // Resets the global base URL and property so that later tests do not reach the stopped
        // server.
        MApiServiceConfig.setBaseUrl(null);
        System.clearProperty("venus.upload.url");
        server.stop();
    }

    /**
     * Polls up to 3000 times, about 30 seconds in all. Each round runs pending main-looper tasks,
     * so callbacks posted from network threads get delivered, then checks the condition and sleeps
     * 10 ms. On timeout it throws instead of returning.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /**
     * A photo field's camera button, then the phone's camera: it writes a photo (of one colour)
     * into the file that the app hands it under its file provider, and comes back.
     */
    public static void shoot(Activity activity, View field, int color) throws Exception {
        // The file provider keeps the storage roots of the first test in this sandbox that used it.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static map inside FileProvider; clearing it makes the provider read
        // its roots again for this test's sandbox.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        field.findViewById(R.id.image_pai_iv).performClick();
        // The click must have started an image-capture intent for a result; the shadow returns
        // that intent so its output URI can be read.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The app keeps the full path of the file it created in a preference. The test writes to
        // that path after checking that its name ends with the last segment of the URI given to
        // the camera.
        String file = activity.getSharedPreferences(PhotoUtil.PREFERENCE_NAME, 0)
                .getString(PhotoUtil.PREFERENCE_KEY_FILE_NAME, null);
        assertTrue(file.endsWith(output.getLastPathSegment()));
        try (OutputStream out = new FileOutputStream(file)) {
            // A 640 by 480 bitmap filled with one colour and saved as a quality-90 JPEG, so shots
            // of different colours give different file contents.
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result is delivered with no data intent, since the photo is already in the
        // EXTRA_OUTPUT file.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        // The base hands results on 300 ms later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * Text in the task name view shows that the task details came back from the server and were
     * bound.
     */
    private static TaskInfoActivity open(long poiId) throws Exception {
        final TaskInfoActivity activity = Robolectric.buildActivity(TaskInfoActivity.class,
                new Intent().putExtra(TaskInfoActivity.POI_ID, poiId)).setup().get();
        await(() -> ((TextView) activity.findViewById(R.id.task_name_tv)).length() > 0);
        return activity;
    }

    @Test
    public void showsTheTask() throws Exception {
        TaskInfoActivity activity = open(5001);
        assertEquals("Green Leaf Cafe", ((TextView) activity.findViewById(R.id.task_name_tv)).getText().toString());
        assertEquals("12 Garden Road", ((TextView) activity.findViewById(R.id.task_address_tv)).getText().toString());
        assertEquals("The sign must be readable",
                ((TextView) activity.findViewById(R.id.audit_standards_tv)).getText().toString());
        HorizontalListView collect = activity.findViewById(R.id.collect_list);
        assertEquals(2, collect.getChildCount());

        // picking where the store was found loads the fields to shoot
        activity.findViewById(R.id.task_out_find_tv).performClick();
        final LinearLayout fields = activity.findViewById(R.id.dynamic_lt);
        // The fields load asynchronously after the click, so their count is awaited; the first one
        // must be a photo field.
        await(() -> fields.getChildCount() == 2);
        assertTrue(fields.getChildAt(0) instanceof TakePhotoView);
    }

    @Test
    public void aFreshTaskCanBeSavedOrSubmittedOnlyWithAChoiceAndItsRequiredPhotos() throws Exception {
        // Camera permission is granted first so that the photo button starts the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        TaskInfoActivity activity = open(5001);
        View save = activity.findViewById(R.id.task_save);
        View commit = activity.findViewById(R.id.task_commit);
        // Before the choice is made neither button is enabled.
        assertFalse(save.isEnabled() || commit.isEnabled());
        activity.findViewById(R.id.task_out_find_tv).performClick();
        final LinearLayout fields = activity.findViewById(R.id.dynamic_lt);
        await(() -> fields.getChildCount() == 2);
        shoot(activity, fields.getChildAt(0), Color.GRAY);
        // One of the two required photos is not enough to enable either button.
        assertFalse(save.isEnabled() || commit.isEnabled());
        shoot(activity, fields.getChildAt(1), Color.GREEN);
        assertTrue(save.isEnabled() && commit.isEnabled());
    }

    /** The task page of that point, found outside (the choice), with that many fields loaded to fill. */
    private static TaskInfoActivity openFoundOutside(long poiId, final int fieldCount) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        TaskInfoActivity activity = open(poiId);
        activity.findViewById(R.id.task_out_find_tv).performClick();
        final LinearLayout fields = activity.findViewById(R.id.dynamic_lt);
        // fieldCount has to match the number of fields the server returns for that poi, or the
        // wait times out.
        await(() -> fields.getChildCount() == fieldCount);
        return activity;
    }

    @Test
    public void savedPhotosAreClaimedWithTheirHash() throws Exception {
        TaskInfoActivity activity = openFoundOutside(5001, 2);
        LinearLayout fields = activity.findViewById(R.id.dynamic_lt);
        shoot(activity, fields.getChildAt(0), Color.GRAY);
        shoot(activity, fields.getChildAt(1), Color.GREEN);

        activity.findViewById(R.id.task_save).performClick();
        await(activity::isFinishing);
        // Saving records a claim under usertasks; the last record is the one this test made.
        JsonArray claimed = server.records("usertasks");
        // compstemp holds JSON as a string, so it is parsed a second time to get the array of
        // components.
        JsonArray comps = new JsonParser().parse(claimed.get(claimed.size() - 1).getAsJsonObject()
                .get("compstemp").getAsString()).getAsJsonArray();
        assertEquals(2, comps.size());
        for (int i = 0; i < 2; i++) {
            JsonObject comp = comps.get(i).getAsJsonObject();
            assertFalse(comp.get("photoHash").getAsString().isEmpty());
            // For a saved claim, photoPath and photoHash must be equal and non-empty.
            assertEquals(comp.get("photoPath"), comp.get("photoHash"));
        }
    }

    @Test
    public void savingClaimsTheTask() throws Exception {
        final TaskInfoActivity activity = open(5001);
        activity.findViewById(R.id.task_out_find_tv).performClick();
        final LinearLayout fields = activity.findViewById(R.id.dynamic_lt);
        await(() -> fields.getChildCount() == 2);

        activity.findViewById(R.id.task_save).performClick();
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        // the claimed task is among the user's tasks waiting to be submitted
        UsernonsubmitlistBin waiting = new UsernonsubmitlistBin();
        waiting.page = 1;
        waiting.size = 20;
        waiting.cacheType = CacheType.DISABLED;
        // A one-element array lets the anonymous handler pass its result out to the test.
        final TaskNonSubmitListRes[] list = new TaskNonSubmitListRes[1];
        MApiUtils.getInstance(RuntimeEnvironment.getApplication()).mApiService.exec(waiting.getRequest(),
                new ModelRequestHandler<TaskNonSubmitListRes>() {
                    @Override
                    public void onRequestFinish(MApiRequest<TaskNonSubmitListRes> req, TaskNonSubmitListRes result) {
                        list[0] = result;
                    }

                    @Override
                    public void onRequestFailed(MApiRequest<TaskNonSubmitListRes> req, SimpleMsg error) {
                        throw new AssertionError(error.getContent());
                    }
                });
        await(() -> list[0] != null);
        // Exactly one waiting task, the one just claimed.
        assertEquals(1, list[0].data.nonSubmitList.length);
        assertEquals("Green Leaf Cafe", list[0].data.nonSubmitList[0].taskName);
    }

    @Test
    public void aPickedChoiceFillsTheRowItWasPickedFor() throws Exception {
        TaskInfoActivity activity = open(5002);
        activity.findViewById(R.id.task_out_find_tv).performClick();
        final LinearLayout fields = activity.findViewById(R.id.dynamic_lt);
        // Poi 5002 loads four fields; the status and parking option rows sit at indexes 2 and 3.
        await(() -> fields.getChildCount() == 4);
        View status = fields.getChildAt(2);
        View parking = fields.getChildAt(3);
        assertEquals("Business status", ((TextView) status.findViewById(R.id.options_label_tv)).getText().toString());

        status.findViewById(R.id.option_rl).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(OptionsActivity.class.getName(), pick.getComponent().getClassName());
        // The page's own second option is fed back as the pick, so the result holds an Options
        // object the page built itself.
        Options closed = (Options) pick.getParcelableArrayListExtra("mOptions").get(1);
        shadowOf(activity).receiveResult(pick, OptionsActivity.RESULT_OPTION_SELECTED,
                new Intent().putExtra("mOption", closed));
        // Waits out the 300 ms delay before results reach the page, as shoot does.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        assertEquals("Closed", ((TextView) status.findViewById(R.id.options_tv)).getText().toString());
        // The other option row stays empty, because the result fills only the row that started the
        // picker.
        assertEquals("", ((TextView) parking.findViewById(R.id.options_tv)).getText().toString());
    }

    @Test
    public void aFieldThatNeedsCorrectingIsShotWithTheAppsCamera() throws Exception {
        TaskInfoActivity activity = openFoundOutside(5002, 4);
        LinearLayout fields = activity.findViewById(R.id.dynamic_lt);

        fields.getChildAt(0).findViewById(R.id.image_pai_iv).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(OptimizationCameraActivity.class.getName(), camera.getComponent().getClassName());
        // The field is marked correctable, so the app's own camera activity opens instead of the
        // system camera.
        assertTrue(camera.getBooleanExtra(OptimizationCameraActivity.EXTRA_CORRECTABLE_CODE, false));
        // the field's id plus 100: a camera result for the first field
        assertEquals(100, camera.getIntExtra(OptimizationCameraActivity.EXTRA_REQUEST_CODE, 0));
    }

    @Test
    public void shotPhotosAreUploadedAndTheTaskIsSubmittedWithTheirLinksAndPlaces() throws Exception {
        TaskInfoActivity activity = openFoundOutside(5001, 2);
        LinearLayout fields = activity.findViewById(R.id.dynamic_lt);
        shoot(activity, fields.getChildAt(0), Color.GRAY);
        // Shooting the same field twice keeps both photos, so its list holds two images.
        shoot(activity, fields.getChildAt(0), Color.BLUE);
        assertEquals(2, ((TakePhotoView) fields.getChildAt(0)).getmImgInfoList().size());
        // the second field wants its photo too
        assertFalse(activity.findViewById(R.id.task_commit).isEnabled());
        shoot(activity, fields.getChildAt(1), Color.GREEN);

        activity.findViewById(R.id.task_commit).performClick();
        await(activity::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        JsonArray submitted = server.records("submitted");
        JsonArray comps = new JsonParser().parse(submitted.get(submitted.size() - 1).getAsJsonObject()
                .get("compscommit").getAsString()).getAsJsonArray();
        // Three entries, one for each photo: the first two belong to component id 1, the third to
        // id 2.
        assertEquals(3, comps.size());
        Location here = RealTimeLocation.getInstance(RuntimeEnvironment.getApplication()).getLocation();
        for (int i = 0; i < 3; i++) {
            JsonObject comp = comps.get(i).getAsJsonObject();
            assertEquals(i < 2 ? 1 : 2, comp.get("taskCompId").getAsInt());
            // Every link must point under the server's /files/ path, which shows that the photo
            // was uploaded before the task was submitted.
            assertTrue(comp.get("photoUrl").getAsString().startsWith(server.baseUrl() + "/files/"));
            // Coordinates are sent as integers in millionths of a degree, truncated toward zero;
            // for example, a latitude of 31.2345678 becomes 31234567.
            assertEquals((int) (here.getLatitude() * 1000000), comp.get("lat").getAsInt());
            assertEquals((int) (here.getLongitude() * 1000000), comp.get("lng").getAsInt());
        }
        // two photos of one field, two links
        assertNotEquals(comps.get(0).getAsJsonObject().get("photoUrl"),
                comps.get(1).getAsJsonObject().get("photoUrl"));
    }
}
