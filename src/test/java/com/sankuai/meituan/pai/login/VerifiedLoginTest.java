/*
 * Runs a password login from the mine tab of MainActivity, for an account that the passport server
 * sends through SMS verification. Setup points the MApi base URL at a local ApiServer, creates the
 * JobManagerInitalizer provider, starts the passport server and resets UserCenter to a fresh,
 * signed-out instance. opened() polls the intents the application started and builds the first
 * activity whose resolved class matches. The flow goes through the login page, then the
 * verification screen with a wrong and then the right code, and then back to the mine tab, which
 * now opens the bookings.
 */
package com.sankuai.meituan.pai.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.meituan.android.yoda.activity.YodaConfirmActivity;
import com.meituan.passport.UserCenter;
import com.meituan.passport.api.PassportStandIn;
import com.meituan.passport.standin.PassportServer;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apiserver.ApiServer;
import com.sankuai.meituan.pai.home.BookingTaskActivity;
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

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * In the started program, the mine tab's login with the password of an account that the sign-in
 * server wants verified: the verification's SMS page opens, a wrong code is refused there, the
 * code sent to the account's mobile signs the user in, and the mine tab then opens the bookings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.start")
public class VerifiedLoginTest {
    private ApiServer api;
    private PassportServer passport;

    @Before
    public void setUp() throws Exception {
        api = ApiServer.start();
        MApiServiceConfig.setBaseUrl(api.baseUrl());
        // Sets up the JobManagerInitalizer content provider by hand before any activity is built.
        Robolectric.setupContentProvider(JobManagerInitalizer.class);
        passport = PassportStandIn.start();
        // Nulls the UserCenter singleton so the next getInstance creates a new one for this test's
        // application.
        Field f = UserCenter.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        UserCenter.getInstance(RuntimeEnvironment.getApplication()).logout();
    }

    @After
    public void tearDown() {
        MApiServiceConfig.setBaseUrl(null);
        api.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // About 30 seconds at most: 3000 rounds of idling the main looper and sleeping 10 ms.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer", done.getAsBoolean());
    }

    /** Waits for the screen of the class that the app starts next, and opens it. */
    private static <T extends Activity> T opened(Class<T> type) throws InterruptedException {
        // A one-element array lets the polling lambda keep the matching intent.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Each poll drains the application's started intents, resolving each to its activity
            // class. Intents that do not match are dropped, and the loop stops at the first match.
            for (Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                 next != null && found[0] == null; next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
                if (type.getName().equals(RuntimeEnvironment.getApplication().getPackageManager()
                        .resolveActivity(next, 0).activityInfo.name)) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        // The activity is built from the found intent, so it receives the extras the app sent.
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }

    @Test
    public void thePasswordLoginOfAnAccountToVerifyGoesThroughTheSmsCode() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.mine_tab).performClick();
        // While signed out, this title button starts the login screen.
        main.findViewById(R.id.home_title_right_rl).performClick();
        MyLoginActivity login = opened(MyLoginActivity.class);

        LoginContainerFragment container = (LoginContainerFragment) login.getSupportFragmentManager()
                .findFragmentByTag(LoginContainerFragment.class.getName());
        // passport_button_other switches the container to the account-and-password page.
        container.getView().findViewById(R.id.passport_button_other).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = container.getChildFragmentManager().findFragmentById(R.id.passport_container_container);
        ((EditText) page.getView().findViewById(R.id.edit_account)).setText(PassportStandIn.VERIFIED_MOBILE);
        ((EditText) page.getView().findViewById(R.id.edit_password)).setText(PassportStandIn.PASSWORD);
        // Idles after typing so the page's reactions to the text run before the login click.
        shadowOf(Looper.getMainLooper()).idle();
        page.getView().findViewById(R.id.login_button).performClick();

        // The password is accepted but the account needs verification, so the verification screen
        // is started next.
        YodaConfirmActivity check = opened(YodaConfirmActivity.class);
        check.findViewById(R.id.yoda_sms_voice_btn_send_code).performClick();
        waitFor(() -> passport.verification().sentCode(PassportStandIn.VERIFIED_MOBILE) != null);
        String code = passport.verification().sentCode(PassportStandIn.VERIFIED_MOBILE);
        EditText input = (EditText) check.findViewById(R.id.yoda_sms_voice_editText_code);

        // Picks a code sure to differ from the sent one: 111111 if the sent code is 000000,
        // otherwise 000000.
        input.setText("000000".equals(code) ? "111111" : "000000");
        check.findViewById(R.id.yoda_sms_voice_btn_verify).performClick();
        // The refused code is cleared from the input.
        waitFor(() -> input.getText().length() == 0);
        // the server's message shows in a bar on the page
        TextView[] bar = new TextView[1];
        // The assignment inside the condition keeps the latest snackbar text view; the poll ends
        // once it shows the expected error text.
        waitFor(() -> (bar[0] = check.findViewById(com.sankuai.meituan.android.ui.widget.R.id.snackbar_text)) != null
                && "验证码错误".contentEquals(bar[0].getText()));
        assertFalse(check.isFinishing());
        assertFalse(UserCenter.getInstance(main).isLogin());

        // The code the server recorded for the verified mobile completes the login.
        input.setText(code);
        check.findViewById(R.id.yoda_sms_voice_btn_verify).performClick();
        waitFor(login::isFinishing);
        assertTrue(check.isFinishing());
        // 8 is the user id of PassportStandIn.VERIFIED_MOBILE, distinct from the 7 of the plain
        // account.
        assertEquals(8, UserCenter.getInstance(main).getUserId());

        // Signed in now, the same button opens BookingTaskActivity instead of the login screen.
        main.findViewById(R.id.home_title_right_rl).performClick();
        opened(BookingTaskActivity.class);
    }
}
