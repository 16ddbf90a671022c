/*
 * Drives SignupActivity's steps (get a code, enter it, set a password) against a local passport
 * server. setUp starts that server, nulls UserCenter's static instance field by reflection and
 * signs out, and the @After method signs out again. Helpers open the activity with a phone extra,
 * find the current step fragment nested inside the content fragment, and click through each step,
 * waiting with the idle and waitFor helpers from the login test. The tests cover a full sign-up,
 * password checks, the code step surviving recreation, a wrong code, and a refused send for a
 * registered phone or an unchecked agreement.
 */
package com.sankuai.meituan.pai.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.sankuai.meituan.pai.login.LoginActivityTest.idle;
import static com.sankuai.meituan.pai.login.LoginActivityTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.EditText;

import com.meituan.mars.android.libmain.MtLocation;
import com.meituan.mars.android.libmain.defination.ILocationChangeListener;
import com.meituan.passport.UserCenter;
import com.meituan.passport.api.PassportStandIn;
import com.meituan.passport.standin.PassportServer;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.location.RealTimeLocation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/**
 * The older sign-up (phone, SMS code, password) against the stand-in passport server, in the
 * started program (see PaiApplicationTest): the code sent to the phone and a password make the
 * account, which signs in; a wrong code, a short or unmatched password, a phone that has an
 * account and an unaccepted agreement go no further.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.start")
public class SignupActivityTest {
    private PassportServer server;
    private Application app;
    /**
     * The activity under test; open() and recreate() both replace it, so helpers always act on the
     * latest one.
     */
    private SignupActivity activity;

    @Before
    public void setUp() throws Exception {
        server = PassportStandIn.start();
        // Sets the private static instance to null before getInstance is called, so the instance
        // held from an earlier test in the same sandbox is dropped.
        Field f = UserCenter.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        app = RuntimeEnvironment.getApplication();
        UserCenter.getInstance(app).logout();
    }

    /** The tests after these in the started program's sandbox begin signed out. */
    @After
    public void signOutAfter() {
        UserCenter.getInstance(RuntimeEnvironment.getApplication()).logout();
    }

    /** The app's location service reports a fix in city 1 (the sign-up sends the user's city). */
    private void locateInACity() throws Exception {
        // The fix carries latitude, longitude and a city id of 1 in its extras.
        MtLocation fix = new MtLocation("gears");
        Bundle extras = new Bundle();
        extras.putDouble("gpslat", 31.23);
        extras.putDouble("gpslng", 121.47);
        extras.putLong(MtLocation.GEARS_DP_CITY_ID, 1L);
        fix.setExtras(extras);
        // Reads the private listener field from RealTimeLocation's instance and calls it directly,
        // as if the location service had delivered the fix.
        Field listener = RealTimeLocation.class.getDeclaredField("locationChangeListener");
        listener.setAccessible(true);
        ((ILocationChangeListener) listener.get(RealTimeLocation.getInstance(app)))
                .onLocationChanged(fix);
    }

    private void open(String phone) {
        Intent intent = new Intent(app, SignupActivity.class).putExtra("phone", phone);
        activity = Robolectric.buildActivity(SignupActivity.class, intent).setup().get();
        idle();
    }

    /**
     * Step fragments live in the child fragment manager of the fragment in layout_content, so the
     * lookup goes through both levels.
     */
    private Fragment step() {
        Fragment parent = activity.getSupportFragmentManager().findFragmentById(R.id.layout_content);
        return parent.getChildFragmentManager().findFragmentById(R.id.layout_fragment);
    }

    private void sendTheCode() throws InterruptedException {
        step().getView().findViewById(R.id.send_code_to_sms).performClick();
        // Waits until the step has switched to VerifyCodeFragment and its view exists, since that
        // view is what the next helper clicks.
        waitFor(() -> step() instanceof VerifyCodeFragment && step().getView() != null);
    }

    private void typeTheCode(String code) {
        ((EditText) step().getView().findViewById(R.id.verify_code)).setText(code);
        step().getView().findViewById(R.id.verify_submit).performClick();
    }

    private void reachThePasswordStep(String phone) throws InterruptedException {
        open(phone);
        sendTheCode();
        // The code comes from the server's record of what it sent to this phone.
        typeTheCode(server.sentCode(phone));
        waitFor(() -> step() instanceof SetPasswordFragment && step().getView() != null);
    }

    private void typePasswords(String password, String retyped) {
        ((EditText) step().getView().findViewById(R.id.password)).setText(password);
        ((EditText) step().getView().findViewById(R.id.password_retype)).setText(retyped);
        step().getView().findViewById(R.id.submit).performClick();
    }

    @Test
    public void theCodeAndAPasswordMakeTheAccountAndSignItIn() throws Exception {
        locateInACity();
        reachThePasswordStep("13900000071");

        typePasswords("secret-71", "secret-71");
        // The activity finishing signals that the last step is done, and only then are the result
        // and the user checked.
        waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The signed-in user's mobile is the phone the sign-up used.
        assertEquals("13900000071", UserCenter.getInstance(app).getUser().mobile);
    }

    @Test
    public void aShortOrUnmatchedPasswordIsRefused() throws Exception {
        locateInACity();
        reachThePasswordStep("13900000072");

        // The error is read straight after the click with no waiting, so this length check happens
        // on the spot.
        typePasswords("short", "short");
        assertEquals(activity.getString(R.string.signup_password_length),
                ((EditText) step().getView().findViewById(R.id.password)).getError().toString());
        typePasswords("secret-72", "secret-27");
        assertEquals(activity.getString(R.string.signup_password_mismatch),
                ((EditText) step().getView().findViewById(R.id.password_retype)).getError().toString());

        // Runs any posted work before checking that nothing finished and no one signed in.
        idle();
        assertFalse(activity.isFinishing());
        assertFalse(UserCenter.getInstance(app).isLogin());
    }

    @Test
    public void aTurnOfThePhoneKeepsTheCodeStep() throws Exception {
        ActivityController<SignupActivity> controller = Robolectric.buildActivity(SignupActivity.class,
                new Intent(app, SignupActivity.class).putExtra("phone", "13900000075")).setup();
        activity = controller.get();
        idle();
        sendTheCode();
        // recreate() destroys and rebuilds the activity, as a configuration change does; the
        // rebuilt screen must still be on the code step.
        activity = controller.recreate().get();
        idle();
        assertTrue(step() instanceof VerifyCodeFragment);
    }

    @Test
    public void aWrongCodeIsToldAndTheStepStays() throws Exception {
        open("13900000073");
        sendTheCode();

        // Picks a six-digit code sure to differ from the one sent: "111111" if the sent code is
        // "000000", otherwise "000000".
        typeTheCode("000000".equals(server.sentCode("13900000073")) ? "111111" : "000000");
        // Waits until the expected wrong-code text is the latest toast.
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        assertTrue(step() instanceof VerifyCodeFragment);
    }

    @Test
    public void aPhoneWithAnAccountOrAnUnacceptedAgreementGetsNoCode() throws Exception {
        // Uses PassportStandIn.MOBILE as the phone; the expected toast below is what ends the
        // wait, and the step must stay at GetCodeFragment.
        open(PassportStandIn.MOBILE);
        step().getView().findViewById(R.id.send_code_to_sms).performClick();
        waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(step() instanceof GetCodeFragment);

        // open() builds a fresh activity and replaces the field, so the second case starts from
        // the first step.
        open("13900000074");
        ((CheckBox) step().getView().findViewById(R.id.agreement)).setChecked(false);
        step().getView().findViewById(R.id.send_code_to_sms).performClick();
        idle();
        assertEquals(activity.getString(R.string.signup_agreement_unchecked), ShadowToast.getTextOfLatestToast());
        // The server recorded no code for this phone, so nothing was sent.
        assertNull(server.sentCode("13900000074"));
    }
}
