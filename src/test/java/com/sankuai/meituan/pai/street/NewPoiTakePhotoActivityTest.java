/*
 * Drives NewPoiTakePhotoActivity under Robolectric, with a name and a Category passed in its
 * intent, through its first state and through a full save followed by a submit. withPhotos builds
 * a page that is ready to save: it opens the category dialog, picks the first row, and shoots the
 * point-name, phone and address photos in that order. waitFor runs the main looper until the
 * activity finishes. The submit test reads upload results from a listener on the shared
 * DataManager uploader. It then reads the server's "rawpois" records, whose fields hold JSON as
 * strings that must be parsed again.
 */
package com.sankuai.meituan.pai.street;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meituan.passport.UserCenter;
import com.meituan.passport.pojo.User;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apiserver.ApiServer;
import com.sankuai.meituan.pai.network.api.model.Category;
import com.sankuai.meituan.pai.steps.TakePhotoPagesTest;
import com.sankuai.meituan.pai.upload.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** The new point's photo page: its name, its category to choose, and what it still needs before a save. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.street.newpoi.photo")
public class NewPoiTakePhotoActivityTest {

    /**
     * Fixture category named "Cafe" with type id 101. The second test expects this name to be the
     * single row of the category dialog and to appear in tv_category once it is picked.
     */
    private static Category category() {
        Category category = new Category();
        category.setName("Cafe");
        category.setTypeId(101);
        return category;
    }

    /** The page of a new point of that name, its category chosen and its three photos shot. */
    private static NewPoiTakePhotoActivity withPhotos(String name) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewPoiTakePhotoActivity.class);
        intent.putExtra("param_name", name);
        intent.putExtra("param_category", category());
        // setup() carries the activity through create, start and resume. Idling the main looper
        // afterwards runs work the page has posted before any click reaches it.
        NewPoiTakePhotoActivity activity = Robolectric.buildActivity(NewPoiTakePhotoActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The category is picked before any photo is shot. Item 0 is the only row the dialog shows
        // for this category, as the second test checks.
        activity.findViewById(R.id.rl_category).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        // The slots are shot in this order because the phone slot stays disabled until a
        // point-name photo exists.
        for (int slot : new int[] {R.id.tp_pointname, R.id.tp_phone, R.id.tp_address}) {
            TakePhotoPagesTest.shoot(activity, slot);
        }
        return activity;
    }

    /**
     * Runs up to 500 rounds of looper idle plus a 20 ms sleep, about 10 seconds of waiting in all.
     * The closing assertTrue fails the test if the condition still does not hold.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    /**
     * The record stores poiinfo as a JSON string, so it is parsed a second time to reach
     * pointName.
     */
    private static String pointName(JsonObject point) {
        return new JsonParser().parse(point.get("poiinfo").getAsString()).getAsJsonObject().get("pointName").getAsString();
    }

    @Test
    public void aNewPointIsSavedAsADraftAndSubmittedWithItsPhotos() throws Exception {
        ApiServer server = TakePhotoPagesTest.prepare();
        try {
            NewPoiTakePhotoActivity draft = withPhotos("Lotus Tea House");
            // Save finishes the activity once the request completes, so the toast is checked only
            // after isFinishing turns true.
            draft.findViewById(R.id.btnSave).performClick();
            waitFor(draft::isFinishing);
            assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

            final List<Boolean> uploads = new ArrayList<>();
            // The listener is added only after the draft has finished, so the list records what
            // happens during the submit. It must end up as exactly one successful upload.
            DataManager.getInstance().getUploader().addListener((request, success) -> uploads.add(success));
            NewPoiTakePhotoActivity submit = withPhotos("Lotus Tea House");
            submit.findViewById(R.id.btnSubmit).performClick();
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(submit::isFinishing);
            assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
            assertEquals(Collections.singletonList(true), uploads);
            // the stand-in holds the draft and the submitted point, with its point-name, phone and
            // address photos' links
            JsonArray points = server.records("rawpois");
            // The last two records are taken, so any records already on the server do not matter.
            // The draft is second to last and must have no "submitted" key.
            JsonObject draftPoint = points.get(points.size() - 2).getAsJsonObject();
            JsonObject point = points.get(points.size() - 1).getAsJsonObject();
            assertEquals("Lotus Tea House", pointName(draftPoint));
            assertFalse(draftPoint.has("submitted"));
            assertEquals("Lotus Tea House", pointName(point));
            assertTrue(point.get("submitted").getAsBoolean());
            // photolist is another JSON string. Its three entries must have types 2, 3 and 4 at
            // indexes 0, 1 and 2 (i + 2).
            JsonArray photos = new JsonParser().parse(point.get("photolist").getAsString()).getAsJsonArray();
            assertEquals(3, photos.size());
            for (int i = 0; i < 3; i++) {
                assertEquals(i + 2, photos.get(i).getAsJsonObject().get("type").getAsInt());
                // Each url must lie under this server's "/files/" path, so the photos reached the
                // server before the point did.
                assertTrue(photos.get(i).getAsJsonObject().get("url").getAsString().startsWith(server.baseUrl() + "/files/"));
            }
        } finally {
            // Resets the MApi base URL, clears venus.upload.url and stops the server even when an
            // assertion fails, so later tests start without them.
            MApiServiceConfig.setBaseUrl(null);
            System.clearProperty("venus.upload.url");
            server.stop();
        }
    }

    @Test
    public void thePageTakesTheNameAndTheChosenCategoryAndWaitsForThePhotos() {
        // Logs in user 4711 with token "token" through UserCenter before the page is built.
        User user = new User();
        user.id = 4711L;
        user.token = "token";
        UserCenter.getInstance(RuntimeEnvironment.getApplication()).loginSuccess(user, 200);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewPoiTakePhotoActivity.class);
        intent.putExtra("param_name", "Corner Bakery");
        intent.putExtra("param_category", category());
        NewPoiTakePhotoActivity activity = Robolectric.buildActivity(NewPoiTakePhotoActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Corner Bakery", ((EditText) activity.findViewById(R.id.street_editPointName)).getText().toString());
        // The location button starts with the btn_dialog_remap text, and submit stays disabled
        // while no photos exist.
        assertEquals(activity.getString(R.string.btn_dialog_remap), ((TextView) activity.findViewById(R.id.btnLocation)).getText().toString());
        assertFalse(activity.findViewById(R.id.btnSubmit).isEnabled());

        // The predicted category is the one to choose; choosing it names the point's category.
        activity.findViewById(R.id.rl_category).performClick();
        // getLatestDialog returns the dialog the category click just opened.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(1, dialog.getListView().getAdapter().getCount());
        shadowOf(dialog).clickOnItem(0);
        assertEquals("Cafe", ((TextView) activity.findViewById(R.id.tv_category)).getText().toString());

        // The photos come in order: the phone photo only after a point-name photo, and no save
        // before the required photos are there.
        assertTrue(activity.findViewById(R.id.tp_pointname).isEnabled());
        // With no point-name photo yet, the phone slot and the save button are both disabled.
        assertFalse(activity.findViewById(R.id.tp_phone).isEnabled());
        assertFalse(activity.findViewById(R.id.btnSave).isEnabled());
    }
}
