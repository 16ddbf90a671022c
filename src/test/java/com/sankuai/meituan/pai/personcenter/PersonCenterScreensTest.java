/*
 * Exercises three person center screens with a local ApiServer wired into MApiServiceConfig per
 * test. The center is built from a PaiPaiUserInfo passed as the "model" extra. The work card shows
 * the user signed in through UserCenter. About us reveals hidden test entries on the twenty-first
 * title tap. Screens the taps open are checked through the shadow's queue of started intents and
 * are never launched.
 */
package com.sankuai.meituan.pai.personcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.meituan.passport.UserCenter;
import com.meituan.passport.pojo.User;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apiserver.ApiServer;
import com.sankuai.meituan.pai.model.PaiPaiUserInfo;
import com.sankuai.meituan.pai.webknb.PaiKNBActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The person center's screens: the center itself, the work card and about us. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.personcenter.screens.start")
public class PersonCenterScreensTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // A new server per test; its base URL is set globally and cleared in tearDown.
        server = ApiServer.start();
        MApiServiceConfig.setBaseUrl(server.baseUrl());
    }

    @After
    public void tearDown() {
        MApiServiceConfig.setBaseUrl(null);
        server.stop();
    }

    @Test
    public void theCenterShowsTheLevelAndOpensRealNameAndTheAvatarChoices() throws InterruptedException {
        PaiPaiUserInfo info = new PaiPaiUserInfo();
        // Grade 3 must be shown as "V3" in the level label.
        info.grade = 3;
        info.avatarUrl = "";
        Intent intent = new Intent().putExtra("model", info);
        PersonCenterActivity center = Robolectric.buildActivity(PersonCenterActivity.class, intent).setup().get();
        assertEquals("V3", ((TextView) center.findViewById(R.id.level_tx)).getText().toString());

        // Each tap queues one intent; getNextStartedActivity takes them in order, so checks follow
        // the tap order.
        center.findViewById(R.id.real_name_rl).performClick();
        assertEquals(RealNameAuthActivity.class.getName(),
                shadowOf(center).getNextStartedActivity().getComponent().getClassName());

        center.findViewById(R.id.level_rl).performClick();
        Intent level = shadowOf(center).getNextStartedActivity();
        assertEquals(PaiKNBActivity.class.getName(), level.getComponent().getClassName());

        center.findViewById(R.id.head_portrait_rl).performClick();
        // getLatestDialog returns the most recently created dialog, here the avatar choices opened
        // by the tap.
        Dialog choices = ShadowDialog.getLatestDialog();
        assertTrue(choices.isShowing());
        choices.findViewById(R.id.bottom_album).performClick();
        // Choosing the album closes the dialog and starts an activity for a result, the picked
        // image.
        assertTrue(!choices.isShowing());
        assertTrue(shadowOf(center).getNextStartedActivityForResult() != null);
    }

    @Test
    public void theWorkCardShowsTheSignedInUser() {
        User user = new User();
        user.id = 4711L;
        user.token = "token";
        user.username = "Lin";
        // Signing in through UserCenter before the card is built gives it a current user to read.
        UserCenter.getInstance(RuntimeEnvironment.getApplication()).loginSuccess(user, 200);
        MyWorkCardActivity card = Robolectric.buildActivity(MyWorkCardActivity.class).setup().get();
        // Idling the main looper runs work the card posted during setup, before its labels are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Lin", ((TextView) card.findViewById(R.id.name)).getText().toString());
        // The id is shown with an "ID:" prefix, so 4711 reads "ID:4711".
        assertEquals("ID:4711", ((TextView) card.findViewById(R.id.id)).getText().toString());
    }

    @Test
    public void aboutUsOpensItsPagesAndShowsTheTestEntriesAfterTwentyOneTaps() throws Exception {
        // The channel that the revealing tap shows is read from the package's zip comment.
        File apk = File.createTempFile("channel", ".apk");
        // The temporary package file is removed when the JVM exits.
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.closeEntry();
            zip.setComment("{\"channel\":\"test-channel\"}");
        }
        // Pointing the application's sourceDir at the temporary zip makes the screen read that
        // file's comment as its own package.
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = apk.getPath();
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        about.findViewById(R.id.about_contact_us).performClick();
        Intent page = shadowOf(about).getNextStartedActivity();
        // Only the page path's ending is checked, so the host part of the URL can change without
        // breaking the test.
        assertTrue(page.getStringExtra("url").endsWith("/connectus.html"));

        View title = about.findViewById(R.id.title_layout);
        // Twenty taps must leave the test entry hidden and the twenty-first must show it, fixing
        // the threshold at exactly 21.
        for (int i = 0; i < 20; i++) {
            title.performClick();
        }
        assertEquals(View.GONE, about.findViewById(R.id.edit_test_url).getVisibility());
        title.performClick();
        assertEquals(View.VISIBLE, about.findViewById(R.id.edit_test_url).getVisibility());
        // The revealing tap also toasts the channel read from the zip comment.
        assertEquals("test-channel", ShadowToast.getTextOfLatestToast());
    }
}
