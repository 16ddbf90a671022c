/*
 * Checks PrivicyPolicyHelper against the PassportServer. The server's policy switch sets
 * PassportConfig's plugin flag and the answer passed to checkPolicy's callback. A failed request
 * goes to the error callback and leaves the plugins off. The policy dialog shows to a signed-in
 * user only until it has been dismissed, unless forced. Each test gets a fresh UserCenter and a
 * FragmentActivity themed before setup, and the plugin flag is turned back on after each test.
 */
package com.meituan.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.meituan.passport.api.ApiService;
import com.meituan.passport.api.PassportStandIn;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.pojo.User;
import com.meituan.passport.standin.PassportServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The privacy policy: the server's switch turns the login plugins off or on and tells whether the
 * home page may go on; the policy dialog shows once to a signed-in user, unless forced.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrivicyPolicyHelperTest {
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        // The singleton is cleared so each test starts with no signed-in user.
        Field f = UserCenter.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        // The theme is set on the activity before setup creates it, so the views and dialogs it
        // shows are inflated with PassportTheme.
        controller.get().setTheme(R.style.PassportTheme);
        activity = controller.setup().get();
    }

    @After
    public void tearDown() {
        // The plugin flag is static, so it is turned back on here lest one test's switch reach the
        // next.
        PassportConfig.setPluginEnabled(true);
    }

    /**
     * Polls until an answer arrives or 3000 rounds of about 10 ms have passed. Unlike the other
     * waits it asserts nothing, so a missing answer shows up as a failed get(0) afterwards.
     */
    private static void waitFor(List<?> answers) throws InterruptedException {
        for (int i = 0; i < 3000 && answers.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void theServersSwitchTurnsThePluginsAndTellsTheHomePage() throws Exception {
        PassportServer server = PassportStandIn.start();
        List<Boolean> answers = new ArrayList<>();

        // With the switch set to (1, 0), the callback gets TRUE and the plugins go off; with (0,
        // 2), it gets FALSE and they come back on.
        server.setPolicySwitch(1, 0);
        PrivicyPolicyHelper.newInstance(activity).checkPolicy(answers::add);
        waitFor(answers);
        assertEquals(Boolean.TRUE, answers.get(0));
        assertFalse(PassportConfig.isSdkAndPluginEnabled());

        answers.clear();
        server.setPolicySwitch(0, 2);
        PrivicyPolicyHelper.newInstance(activity).checkPolicy(answers::add);
        waitFor(answers);
        assertEquals(Boolean.FALSE, answers.get(0));
        assertTrue(PassportConfig.isSdkAndPluginEnabled());
    }

    @Test
    public void aFailedRequestReachesTheErrorCallbackAndKeepsThePluginsOff() throws Exception {
        // Starting a server and stopping it gives a base url on which nothing answers; the old
        // setting is kept and put back in the finally block.
        PassportServer gone = PassportServer.start();
        String url = gone.baseUrl();
        gone.stop();
        String before = System.getProperty(ApiService.BASE_URL_SETTING);
        System.setProperty(ApiService.BASE_URL_SETTING, url);
        try {
            List<ApiException> failures = new ArrayList<>();
            PrivicyPolicyHelper.newInstance(activity).requestPolicy(obj -> {
                // The success callback must not run; reaching it fails the test.
                throw new AssertionError("no answer expected");
            }, (e, global) -> failures.add(e));
            waitFor(failures);
            // The failure arrives with code 0, and the plugins stay off.
            assertEquals(0, failures.get(0).code);
            assertFalse(PassportConfig.isSdkAndPluginEnabled());
        } finally {
            if (before == null) {
                System.clearProperty(ApiService.BASE_URL_SETTING);
            } else {
                System.setProperty(ApiService.BASE_URL_SETTING, before);
            }
        }
    }

    @Test
    public void theDialogShowsOnceToASignedInUserUnlessForced() {
        FragmentManager fm = activity.getSupportFragmentManager();
        PrivicyPolicyHelper helper = PrivicyPolicyHelper.newInstance(activity);

        // Nobody is signed in yet, so no dialog is shown.
        helper.showPolicyDialog(fm, false);
        fm.executePendingTransactions();
        assertNull(fm.findFragmentByTag("policyDialog"));

        User user = new User();
        user.id = 5;
        user.token = "token-5";
        UserCenter.getInstance(activity).loginSuccess(user, 100);
        helper.showPolicyDialog(fm, false);
        fm.executePendingTransactions();
        DialogFragment dialog = (DialogFragment) fm.findFragmentByTag("policyDialog");
        assertNotNull(dialog);
        // Idling after the dismiss lets the dismissal's follow-up work run before
        // isPolicyDismissed is read.
        dialog.dismiss();
        fm.executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(helper.isPolicyDismissed());

        // Once dismissed, an unforced call shows nothing, while a forced one shows the dialog
        // again.
        helper.showPolicyDialog(fm, false);
        fm.executePendingTransactions();
        assertNull(fm.findFragmentByTag("policyDialog"));

        helper.showPolicyDialog(fm, true);
        fm.executePendingTransactions();
        assertNotNull(fm.findFragmentByTag("policyDialog"));
    }
}
