/*
 * Walks the program's start. WelcomeActivity, opened with the launcher intent, forwards to
 * ProtocolActivity, WelcomeGuideActivity or MainActivity according to the flags stored through
 * SpUtils. When a forced update is stored, it holds on an UpdateDialog instead. The agreement
 * dialogs and the guide's last button are driven directly to check what they store and start. Each
 * test starts without stored flags, because Robolectric gives each test a fresh application.
 */
package com.sankuai.meituan.pai.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.update.UpdateDialog;
import com.sankuai.meituan.pai.util.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

/**
 * The start's flow in the started program (see PaiApplicationTest for the sandbox): the launcher,
 * then the agreement, the guide or the home screen, as the stored state says.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.start")
public class WelcomeFlowTest {

    /**
     * Read when the test instance is made, so it is the application Robolectric created for this
     * test.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private Activity launch() {
        // Built the way the system launches the program: the launcher activity is resolved from
        // the manifest and set as the component.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        intent.setClassName(app, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
        // A second of looper time lets the welcome screen's delayed forward run before the test
        // reads it.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        return welcome;
    }

    private static String next(Activity activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Returns null when nothing was started; each call consumes one started intent.
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void aNewUserIsFirstAskedToAgree() {
        Activity welcome = launch();
        assertEquals(ProtocolActivity.class.getName(), next(welcome));
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void theWelcomeTaskGoesToTheGuideOnceAndThenHome() {
        // The user has agreed but never opened the program, so the guide comes first.
        SpUtils.putBoolean(app, "agree_protocol", true);
        assertEquals(WelcomeGuideActivity.class.getName(), next(launch()));

        // Both flags carry into the second launch, which then goes straight home.
        SpUtils.putBoolean(app, SpUtils.FIRST_OPEN, true);
        assertEquals(MainActivity.class.getName(), next(launch()));
    }

    @Test
    public void agreeingIsKeptAndLeadsToTheGuide() {
        ProtocolActivity protocol = Robolectric.buildActivity(ProtocolActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(SpUtils.getBoolean(app, "agree_protocol", false));
        assertEquals(WelcomeGuideActivity.class.getName(), next(protocol));
        assertTrue(protocol.isFinishing());
    }

    @Test
    public void decliningOffersToReadAgainOrQuit() {
        ProtocolActivity protocol = Robolectric.buildActivity(ProtocolActivity.class).setup().get();
        AlertDialog agreement = (AlertDialog) ShadowDialog.getLatestDialog();
        // Declining does not quit at once but shows a second dialog, and that dialog's negative
        // button quits.
        agreement.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog quit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(quit != agreement && quit.isShowing());

        quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(protocol.isFinishing());
        // Read with default false, so this passes only if the agreement was never written or was
        // written false.
        assertEquals(false, SpUtils.getBoolean(app, "agree_protocol", false));
        assertNull(next(protocol));
    }

    @Test
    public void theGuideEndsOnTheHomeScreenAndIsNotShownAgain() {
        WelcomeGuideActivity guide = Robolectric.buildActivity(WelcomeGuideActivity.class).setup().get();
        ((ViewPager) guide.findViewById(R.id.vp_guide)).setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        guide.findViewById(R.id.btn_login).performClick();

        assertEquals(MainActivity.class.getName(), next(guide));
        // FIRST_OPEN is the flag whose stored true sends a later launch home, as the second test
        // shows.
        assertTrue(SpUtils.getBoolean(app, SpUtils.FIRST_OPEN, false));
    }

    @Test
    public void aStoredForcedUpdateHoldsTheStart() {
        // commit writes synchronously, so the welcome screen reads the stored forced update.
        // update_info holds its details as JSON.
        app.getSharedPreferences("status", Context.MODE_PRIVATE).edit()
                .putBoolean("update_force", true).putBoolean("update_display", true)
                .putString("update_info", "{\"versionname\":\"2.1\",\"appurl\":\"http://localhost/pai.apk\",\"forceupdate\":1}")
                .commit();
        Activity welcome = launch();

        assertTrue(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // While the forced update is showing, no next screen starts.
        assertNull(next(welcome));
    }
}
