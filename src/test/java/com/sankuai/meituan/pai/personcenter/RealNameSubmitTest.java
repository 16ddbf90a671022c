/*
 * Robolectric tests of the real-name submission path, end to end, against a local ApiServer. The
 * map hint on MainActivity opens the form, the id photo comes back as an activity result, and the
 * photo is uploaded to the URL in the venus.upload.url property before the identification is
 * posted. The server's recorded identifications show what was sent, and the hint on the map shows
 * the status the app read back. A second test points the upload at a stopped server and checks
 * that the failure is shown and that no identification reaches the server.
 */
package com.sankuai.meituan.pai.personcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.google.gson.JsonObject;
import com.meituan.passport.UserCenter;
import com.meituan.passport.pojo.User;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apiserver.ApiServer;
import com.sankuai.meituan.pai.home.MainActivity;
import com.sankuai.meituan.pai.mine.loader.core.JobManagerInitalizer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** The real-name form that the home map's hint opens: the id number goes out through EncryptUtil, the hint then reads the status. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.personcenter.submit.start")
public class RealNameSubmitTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        MApiServiceConfig.setBaseUrl(server.baseUrl());
        // The photo upload reads its URL from this property, so pointing it at the same server
        // lets the test find the uploaded file's link in the stored record.
        System.setProperty("venus.upload.url", server.baseUrl());
        // Creates and registers the JobManagerInitalizer provider before any screen starts.
        Robolectric.setupContentProvider(JobManagerInitalizer.class);
    }

    @After
    public void tearDown() {
        MApiServiceConfig.setBaseUrl(null);
        // Cleared along with the base URL so that later tests do not upload to this server once it
        // is stopped.
        System.clearProperty("venus.upload.url");
        server.stop();
    }

    /**
     * Each round advances the main looper's clock by 100 ms and runs what falls due, so delayed
     * posts fire. Over 1500 rounds that is 150 s of looper time and about 30 s of real sleep
     * before the wait times out.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** The map tab shown again (from the mine tab) checks the hint. */
    private static TextView hintAfterShowingTheMap(MainActivity main, final String text) throws Exception {
        // Going to the mine tab and back to the shop tab shows the map tab again, which makes the
        // hint check again. The wait then holds until the hint is visible and its title equals the
        // expected text exactly.
        main.findViewById(R.id.mine_tab).performClick();
        main.findViewById(R.id.shop_tab).performClick();
        final View tips = main.findViewById(R.id.auth_tips);
        final TextView title = (TextView) tips.findViewById(R.id.text_title);
        await(() -> tips.getVisibility() == View.VISIBLE && text.equals(title.getText().toString()));
        return title;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theHintsFormIsSubmittedAndTheHintThenReadsTheStatus() throws Exception {
        // Logs a user in before MainActivity starts, so the map screen and the form's requests run
        // as that user.
        User user = new User();
        user.id = 10001L;
        user.token = "token";
        UserCenter.getInstance(RuntimeEnvironment.getApplication()).loginSuccess(user, 200);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        hintAfterShowingTheMap(main, "完成实名认证，领取5元奖励");

        main.findViewById(R.id.auth_tips).performClick();
        Intent open = null;
        // Drains the queue of started activities until an intent aimed at RealNameAuthActivity
        // turns up. Other intents started by the click are skipped, and the loop stops at the
        // first match.
        for (Intent next = shadowOf(main).getNextStartedActivity(); next != null && open == null; next = shadowOf(main).getNextStartedActivity()) {
            if (next.getComponent() != null && RealNameAuthActivity.class.getName().equals(next.getComponent().getClassName())) {
                open = next;
            }
        }
        // The form is built from the very intent the hint started, so it gets whatever extras the
        // hint put in. The name is awaited because it is filled in from the server's answer.
        final RealNameAuthActivity form = Robolectric.buildActivity(RealNameAuthActivity.class, open).setup().get();
        await(() -> form.findViewById(R.id.real_name_card) != null && "Wang Ming".equals(text(form, R.id.real_name_name)));
        ((EditText) form.findViewById(R.id.real_name_card)).setText("11010519491231002X");

        // The id card's photo, picked from the gallery.
        File photo = new File(form.getCacheDir(), "id-card.jpg");
        // A 640 by 400 solid blue bitmap written as a JPEG at quality 90 gives the upload a real
        // file that can be decoded.
        Bitmap bitmap = Bitmap.createBitmap(640, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        form.findViewById(R.id.real_name_card_photo).performClick();
        // Picks item 1 of the photo dialog, which starts an activity for a result. That request is
        // then answered with RESULT_OK and the file's Uri.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = shadowOf(form).getNextStartedActivityForResult().intent;
        shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Handling of the picked photo runs asynchronously, and this wait lets it finish before
        // submit is pressed.
        await(() -> form.findViewById(R.id.real_name_submit).isEnabled());

        form.findViewById(R.id.real_name_submit).performClick();
        // Waits for a dialog whose title view holds the expected text, so any other dialog shown
        // earlier does not satisfy the check.
        await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.findViewById(R.id.title) != null && "提示".equals(((TextView) dialog.findViewById(R.id.title)).getText().toString());
        });
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("实名认证信息已提交，请等待审核", ((TextView) done.findViewById(R.id.message)).getText().toString());
        // Pressing the result dialog's positive button is what finishes the form.
        done.findViewById(R.id.positiveButton).performClick();
        assertTrue(form.isFinishing());
        // the stand-in keeps the uploaded photo's link
        JsonObject kept = server.records("identifications").get(0).getAsJsonObject();
        assertTrue(kept.get("idCardPicKey").getAsString().startsWith(server.baseUrl() + "/files/"));

        hintAfterShowingTheMap(main, "实名认证审核中，通过后发放奖励");
        // Opened again, the screen shows the submission in review.
        final RealNameAuthActivity again = Robolectric.buildActivity(RealNameAuthActivity.class, open).setup().get();
        await(() -> again.findViewById(R.id.real_name_message) != null);
        assertEquals("实名认证信息审核中...", text(again, R.id.real_name_message));
        // the id number as typed, which EncryptUtil sent as its cipher
        assertEquals("11010519491231002X", text(again, R.id.real_name_card));
    }

    @Test
    public void aPhotoThatFailsToUploadIsToldAndNothingIsSubmitted() throws Exception {
        // Starting a second server and stopping it at once yields a URL where nothing listens. The
        // photo upload therefore fails, while the main server still answers the form's other
        // requests.
        ApiServer gone = ApiServer.start();
        System.setProperty("venus.upload.url", gone.baseUrl());
        gone.stop();
        // This test has no login and no intent, and the name is typed by hand rather than awaited
        // from the server.
        final RealNameAuthActivity form = Robolectric.buildActivity(RealNameAuthActivity.class).setup().get();
        await(() -> form.findViewById(R.id.real_name_card) != null);
        ((EditText) form.findViewById(R.id.real_name_name)).setText("Wang Ming");
        ((EditText) form.findViewById(R.id.real_name_card)).setText("11010519491231002X");
        File photo = new File(form.getCacheDir(), "id-card.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        form.findViewById(R.id.real_name_card_photo).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        await(() -> form.findViewById(R.id.real_name_submit).isEnabled());

        form.findViewById(R.id.real_name_submit).performClick();
        await(() -> "图片上传失败，请重试！".equals(ShadowToast.getTextOfLatestToast()));
        // The main server holds no identification, so the failed upload stopped the submit before
        // the identification request was sent.
        assertEquals(0, server.records("identifications").size());
    }
}
