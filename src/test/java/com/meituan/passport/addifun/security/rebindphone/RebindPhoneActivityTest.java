/*
 * Drives RebindPhoneActivity under Robolectric against a PassportServer that holds accounts 91 and
 * 92, after logging in as account 91 and storing that user in a freshly reset UserCenter. Both
 * tests follow the same path through passRiskCheckAndType: wait for the risk check to offer its
 * next button, click it, type a mobile and submit. One test then types the code the server
 * recorded as sent; the other answers the dialog that the server's reply opens. The screen's steps
 * are timed, so waitFor moves the main looper on by hand, and each assertion runs only after the
 * awaited view or state appears.
 */
package com.meituan.passport.addifun.security.rebindphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meituan.passport.UserCenter;
import com.meituan.passport.addifun.R;
import com.meituan.passport.api.AccountApi;
import com.meituan.passport.api.ApiService;
import com.meituan.passport.api.PassportStandIn;
import com.meituan.passport.pojo.User;
import com.meituan.passport.standin.PassportServer;
import com.meituan.passport.view.VerificationFrameView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The change of the signed-in user's mobile against the stand-in passport server: the risk check,
 * the new mobile, the code sent to it, and the new mobile bound with a new token.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RebindPhoneActivityTest {
    /**
     * The server the screen talks to; the tests ask it which code it sent to a mobile.
     */
    private PassportServer server;
    /**
     * Built through resume in signedIn, so the check fragment is already running when a test
     * starts.
     */
    private RebindPhoneActivity screen;

    @Before
    public void signedIn() throws Exception {
        server = PassportStandIn.start();
        server.addAccount(91, "user_91", "13900000091", "pw-91");
        server.addAccount(92, "user_92", "13900000092", "pw-92");
        // Clears the UserCenter singleton by reflection, so getInstance builds a new one and no
        // user from an earlier test stays signed in.
        Field f = UserCenter.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        // Logs in with account 91's mobile and password through the real API client;
        // toBlocking().single() waits for the one User emitted and throws if the request fails.
        User user = ApiService.getInstance().create(AccountApi.class)
                .loginv7("13900000091", "pw-91", "", "", "", "").toBlocking().single();
        // Storing the user gives the screen a signed-in account and the token that the first test
        // later compares against.
        UserCenter.getInstance(Robolectric.setupActivity(Activity.class)).loginSuccess(user, 100);
        // Taking the activity up to resume starts the security check straight away.
        screen = Robolectric.buildActivity(RebindPhoneActivity.class).create().start().postCreate(null).resume().get();
        // The check's spinner restarts itself when it ends; Robolectric runs such an animation's
        // restarts within one frame without end, so the test lets it run once.
        screen.getSupportFragmentManager().executePendingTransactions();
        // The check fragment's private field can be read only after the pending transactions above
        // have put the fragment into activity_container.
        Field spinner = CheckSecurityFragment.class.getDeclaredField("checkingAnimation");
        spinner.setAccessible(true);
        ((android.view.animation.Animation) spinner.get(screen.getSupportFragmentManager()
                .findFragmentById(R.id.activity_container))).setAnimationListener(null);
    }

    /** Runs the main looper's clock on (the check's steps are timed) until done. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 3000 rounds, each moving looper time on by 100 ms and sleeping 10 ms of real time
        // so server replies can arrive: at most 300 s on the looper clock and about 30 s of wall
        // time.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // Checked once more after the loop, so a condition that never came true fails here instead
        // of letting the test go on in the wrong step.
        assertTrue("no answer", done.getAsBoolean());
    }

    private void passRiskCheckAndType(String mobile) throws InterruptedException {
        // Stays hidden until the check passes; the wait keys on its visibility.
        View next = screen.findViewById(R.id.passport_check_to_rebind);
        waitFor(() -> next.getVisibility() == View.VISIBLE);
        // If the state text reports any other outcome, the test fails here before a mobile is
        // typed.
        assertEquals("账号安全，可以更换手机号",
                ((TextView) screen.findViewById(R.id.passport_check_state_text)).getText().toString());
        next.performClick();
        // Lets the fragment switch started by the click finish, so the mobile field exists before
        // it is filled.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) screen.findViewById(R.id.passport_mobile_phone)).setText(mobile);
        // Submitting sends the request; each caller then waits for its own effect.
        screen.findViewById(R.id.passport_mobile_next).performClick();
    }

    @Test
    public void theNewMobileWhoseCodeIsTypedBecomesTheUsersMobile() throws Exception {
        // Kept so the test can show that the bind gave the user a new token.
        String oldToken = UserCenter.getInstance(screen).getToken();
        passRiskCheckAndType("13700000091");
        // The server records each code it sends, so its appearance shows that the send request for
        // the new mobile arrived.
        waitFor(() -> server.sentCode("13700000091") != null);

        ((VerificationFrameView) screen.findViewById(R.id.verify_layout)).setVerifyCode(server.sentCode("13700000091"));
        // Filling the code frame is the only step after the send, so it is what starts the bind;
        // the success back button appears once the bind is done.
        waitFor(() -> screen.findViewById(R.id.passport_check_success_back) != null);
        screen.findViewById(R.id.passport_check_success_back).performClick();

        assertTrue(screen.isFinishing());
        // The result intent hands the new mobile back to the caller in full under the phone key.
        assertEquals("13700000091", shadowOf(screen).getResultIntent().getStringExtra("phone"));
        User user = UserCenter.getInstance(screen).getUser();
        // The stored mobile is masked, keeping the first three and last four digits: 13700000091
        // becomes 137****0091.
        assertEquals("137****0091", user.mobile);
        assertNotEquals(oldToken, user.token);
        // Logging in with the new mobile and account 91's password returns id 91, so the server
        // moved that mobile onto the same account.
        assertEquals(91, ApiService.getInstance().create(AccountApi.class)
                .loginv7("13700000091", "pw-91", "", "", "", "").toBlocking().single().id);
    }

    @Test
    public void aMobileOfAnotherAccountIsTakenOnlyAfterConfirmation() throws Exception {
        // 13900000092 already belongs to account 92, so the screen answers with the tips dialog
        // rather than with a code.
        passRiskCheckAndType("13900000092");
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("tips") != null);
        android.support.v4.app.DialogFragment tips =
                (android.support.v4.app.DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("tips");
        ((android.support.v7.app.AlertDialog) tips.getDialog()).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button declines; one second of looper time lets the screen act on that
        // answer before the checks run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // No code went to the taken mobile, and the screen is still open, so declining stopped the
        // flow.
        assertEquals(null, server.sentCode("13900000092"));
        assertFalse(screen.isFinishing());
        // The stored user still has the full mobile it logged in with.
        assertEquals("13900000091", UserCenter.getInstance(screen).getUser().mobile);
    }

}
