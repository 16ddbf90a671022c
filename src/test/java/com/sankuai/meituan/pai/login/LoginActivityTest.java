/*
 * Drives LoginActivity against the passport server started by PassportStandIn. Each test starts
 * with a fresh UserCenter singleton that is signed out, and the @After signs out again. Network
 * answers come back on other threads, so waitFor alternates main-looper idling with short sleeps
 * until a condition holds. The remaining tests check the paths without a network reply: an empty
 * password, the sign-up link, the home button and the pending-page hook in LoginUtil. idle and
 * waitFor are public static so other test classes can reuse them.
 */
package com.sankuai.meituan.pai.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meituan.passport.UserCenter;
import com.meituan.passport.api.AccountApi;
import com.meituan.passport.api.ApiService;
import com.meituan.passport.api.PassportStandIn;
import com.meituan.passport.pojo.User;
import com.meituan.passport.standin.PassportServer;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.signup.SignupActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

/**
 * The older login screen (name and password) against the stand-in passport server: the password
 * signs the account in through passport and the screen closes; a wrong one is told and nobody
 * signs in; empty fields send nothing; back tells passport the login was cancelled (in the started
 * program, see PaiApplicationTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.start")
public class LoginActivityTest {
    private Application app;
    private LoginActivity activity;

    @Before
    public void openTheLoginScreen() throws Exception {
        // The passport server is started before UserCenter is rebuilt, so the fresh instance talks
        // to it.
        PassportStandIn.start();
        // UserCenter keeps its singleton in a static field named "instance"; nulling it by
        // reflection makes the next getInstance build a new one for this test's application, so
        // sign-in state from earlier tests cannot leak in.
        Field f = UserCenter.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        app = RuntimeEnvironment.getApplication();
        UserCenter.getInstance(app).logout();
        // setup() runs the activity up to resumed, so its views exist for the helpers below.
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Runs what the main thread has queued (the screens' answers). */
    /** The tests after these in the started program's sandbox begin signed out. */
    @After
    public void signOutAfter() {
        // Signing out here keeps later tests in the same sandbox from starting signed in.
        UserCenter.getInstance(RuntimeEnvironment.getApplication()).logout();
    }

    public static void idle() {
        // Runs every task queued on the paused main looper, including callbacks posted back from
        // network threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits (up to half a minute) for the server's answer to have done what is asked. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 3000 rounds of a 10 ms sleep come to about 30 seconds. Each round idles the looper
        // first, so an answer posted to the main thread gets the chance to change the checked
        // state.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        // Checks once more after the loop, so a timeout fails with "no answer" instead of passing
        // silently.
        assertTrue("no answer", done.getAsBoolean());
    }

    private void login(String name, String password) {
        ((EditText) activity.findViewById(R.id.autocomplete_account)).setText(name);
        ((EditText) activity.findViewById(R.id.edittext_password)).setText(password);
        // The click reads both fields, so they must be filled before it.
        activity.findViewById(R.id.button_login).performClick();
    }

    private String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null while no dialog has been shown, which lets waitFor poll for the error
        // dialog.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void thePasswordSignsTheAccountInAndTheNameIsRemembered() throws Exception {
        login(PassportStandIn.MOBILE, PassportStandIn.PASSWORD);
        // The button is disabled as soon as the request goes out, before any answer arrives.
        assertFalse(activity.findViewById(R.id.button_login).isEnabled());
        waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // 7 is the user id that the passport server gives to PassportStandIn.MOBILE, as the avatar
        // path below also shows.
        assertEquals(7, UserCenter.getInstance(app).getUserId());
        assertEquals(PassportStandIn.MOBILE, activity.mUserConfigController.getLastLoginName());

        // A newly built screen prefills the account field with the remembered name.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(PassportStandIn.MOBILE,
                ((EditText) again.findViewById(R.id.autocomplete_account)).getText().toString());
    }

    @Test
    public void theAccountKeepsItsAvatarWhenSignedIn() throws Exception {
        // start returns the running server, whose base URL is needed for the upload below.
        PassportServer server = PassportStandIn.start();
        // Signs in directly through the passport API, blocking, only to get a token for the avatar
        // upload before the UI login.
        String token = ApiService.getInstance().create(AccountApi.class)
                .loginv7(PassportStandIn.MOBILE, PassportStandIn.PASSWORD, "", "", "", "").toBlocking().single().token;
        HttpURLConnection upload =
                (HttpURLConnection) new URL(server.baseUrl() + "user/avatar?token=" + token).openConnection();
        upload.setDoOutput(true);
        // Writing a one-byte body sends the request with a body; the server must accept it as the
        // avatar with a 200.
        upload.getOutputStream().write(new byte[] {1});
        assertEquals(200, upload.getResponseCode());

        login(PassportStandIn.MOBILE, PassportStandIn.PASSWORD);
        waitFor(activity::isFinishing);

        // The user's avatar URL after the UI login must be the server's avatar/<id>.jpg path, here
        // with id 7.
        assertEquals(server.baseUrl() + "avatar/7.jpg", UserCenter.getInstance(app).getUser().avatarurl);
    }

    @Test
    public void aWrongPasswordIsToldAndTheButtonComesBack() throws Exception {
        login(PassportStandIn.MOBILE, "wrong");
        // The error appears as an alert dialog, polled through dialogMessage.
        waitFor(() -> dialogMessage() != null);

        assertEquals(activity.getString(R.string.warning_login_password_incorrect), dialogMessage());
        assertTrue(activity.findViewById(R.id.button_login).isEnabled());
        assertFalse(activity.isFinishing());
        assertFalse(UserCenter.getInstance(app).isLogin());
    }

    @Test
    public void anEmptyPasswordSendsNothing() {
        // No waitFor follows, because an empty password is rejected on the spot with a toast and
        // no request.
        login(PassportStandIn.MOBILE, "");

        assertEquals(activity.getString(R.string.warning_login_password_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.button_login).isEnabled());
        // Focus moves to the password field so the user can type it.
        assertTrue(activity.findViewById(R.id.edittext_password).hasFocus());
    }

    @Test
    public void theSignUpLinkOpensTheSignUp() {
        activity.findViewById(R.id.signup_link).performClick();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignupActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void backTellsPassportTheLoginWasCancelled() {
        // A one-element array lets the lambda store the type of the last event it saw.
        final UserCenter.LoginEventType[] seen = new UserCenter.LoginEventType[1];
        UserCenter.getInstance(app).loginEventObservable().subscribe(e -> seen[0] = e.type);

        // The home menu item acts as back on this screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);

        assertEquals(UserCenter.LoginEventType.cancel, seen[0]);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPageWaitingForTheSignInOpensOnThatSignInOnly() {
        // Clears any page that an earlier test left waiting in LoginUtil.
        LoginUtil.getInstance(app).reset();
        // Registers SignupActivity to be started after the next sign-in.
        LoginUtil.getInstance(app).startActivityAfterLogin(new Intent(app, SignupActivity.class));
        User user = new User();
        user.id = 7;
        user.token = "token";
        UserCenter.getInstance(app).loginSuccess(user, 200);
        // Signing out and in again checks that the waiting page is used up by the first sign-in.
        UserCenter.getInstance(app).logout();
        UserCenter.getInstance(app).loginSuccess(user, 200);

        int opened = 0;
        // Drains every intent the application started, counting only those for SignupActivity;
        // exactly one must be found.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null && SignupActivity.class.getName().equals(started.getComponent().getClassName())) {
                opened++;
            }
        }
        assertEquals(1, opened);
    }
}
