/*
 * Drives SignupFragment inside a LoginActivity and reads each step's views from whichever child
 * fragment sits in R.id.container, so step() and view() are looked up again after every transition
 * instead of being cached. Setup starts the passport server, clears the UserCenter singleton by
 * reflection and logs out, so each test begins signed out. Server work finishes off the main
 * thread, and waitFor alternates idling the main looper with short sleeps until its condition
 * holds. The full path ends with a finished activity, result code 16 and a user with the new
 * mobile.
 */
package com.meituan.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.meituan.passport.api.PassportStandIn;
import com.meituan.passport.dialogs.MobileAlreadyRegistered;
import com.meituan.passport.pojo.User;
import com.meituan.passport.standin.PassportServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * The sign-up screen's three steps against the stand-in server: the mobile, the code sent to it,
 * the password; a mobile that has an account is told so.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignupFragmentTest {
    private PassportServer server;
    private LoginActivity activity;
    private SignupFragment signup;

    @Before
    public void signupScreen() throws Exception {
        server = PassportStandIn.start();
        Field f = UserCenter.class.getDeclaredField("instance");
        f.setAccessible(true);
        // Nulling the static instance makes the next getInstance build a fresh UserCenter instead
        // of reusing one left by an earlier test.
        f.set(null, null);
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        UserCenter.getInstance(activity).logout();
        signup = new SignupFragment();
        activity.getSupportFragmentManager().beginTransaction().add(R.id.activity_container, signup).commitNow();
        // Runs the work the fragment posted while attaching, so the first step's views exist
        // before a test touches them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 3000 rounds of idling plus a 10 ms sleep, so at least 30 seconds. It fails with
     * "no answer" if the condition is still false.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer", done.getAsBoolean());
    }

    private Fragment step() {
        // The current step is whatever child fragment holds R.id.container, and it changes with
        // each step.
        return signup.getChildFragmentManager().findFragmentById(R.id.container);
    }

    private View view(int id) {
        return step().getView().findViewById(id);
    }

    /**
     * Fills in the mobile, ticks the terms box, then asks for a code. theTermsMustBeAgreedToFirst
     * shows that the terms click has to come before the request.
     */
    private void applyFor(String mobile) {
        ((EditText) view(R.id.mobile)).setText(mobile);
        view(R.id.term).performClick();
        view(R.id.get_verify_code).performClick();
    }

    @Test
    public void aNewMobileSignsUpWithTheCodeSentToItAndAPassword() throws Exception {
        String mobile = "13500000051";
        applyFor(mobile);
        // Waits both for the move to Step2 and for the server to record a code for this mobile,
        // because that code is read back from the server next.
        waitFor(() -> step() instanceof SignupFragment.Step2 && server.sentCode(mobile) != null);

        ((EditText) view(R.id.code)).setText(server.sentCode(mobile));
        view(R.id.submit).performClick();
        waitFor(() -> step() instanceof SignupFragment.Step3);

        ((EditText) view(R.id.password)).setText("new-pass-51");
        ((EditText) view(R.id.confirm_password)).setText("new-pass-51");
        view(R.id.submit).performClick();
        waitFor(activity::isFinishing);

        User user = UserCenter.getInstance(activity).getUser();
        assertNotNull(user);
        assertEquals(mobile, user.mobile);
        assertEquals(16, shadowOf(activity).getResultCode());
    }

    @Test
    public void aMobileThatHasAnAccountIsToldSoAndStaysOnTheFirstStep() throws Exception {
        applyFor(PassportStandIn.MOBILE);
        // The refusal is a MobileAlreadyRegistered dialog tagged "tips" in the activity's fragment
        // manager, not in the signup fragment's child manager.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("tips") instanceof MobileAlreadyRegistered);

        assertTrue(step() instanceof SignupFragment.Step1);
        assertFalse(UserCenter.getInstance(activity).isLogin());
    }

    @Test
    public void theTermsMustBeAgreedToFirst() throws Exception {
        ((EditText) view(R.id.mobile)).setText("13500000052");
        // The terms box is left unticked here before the code is requested.
        view(R.id.get_verify_code).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        android.widget.TextView note = activity.getWindow().getDecorView()
                .findViewById(android.support.design.R.id.snackbar_text);
        // The refusal appears as Snackbar text found through the decor view, the first step stays,
        // and the server records no code for the mobile.
        assertEquals(activity.getString(R.string.passport_signup_select_term_before), note.getText().toString());
        assertTrue(step() instanceof SignupFragment.Step1);
        assertEquals(null, server.sentCode("13500000052"));
    }
}
