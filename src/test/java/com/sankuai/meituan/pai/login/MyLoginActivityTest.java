/*
 * Opens MyLoginActivity as UserCenter.startLoginActivity does and drives its passport fragments
 * against the server from PassportStandIn. A LoginContainerFragment, found by its class name as a
 * tag, holds the current child page. The helpers read that page's views and idle the main looper
 * after each click so fragment changes apply. The tests cover code login and password login, each
 * with a wrong and a right entry, and back navigation. They also cover the sign-up menu and the
 * reset page opened from a forgotten-password result URL.
 */
package com.sankuai.meituan.pai.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.meituan.passport.ResetPasswordFragment;
import com.meituan.passport.RetrievePasswordFragment;
import com.meituan.passport.SignupFragment;
import com.meituan.passport.UserCenter;
import com.meituan.passport.api.PassportStandIn;
import com.meituan.passport.mobileLogin.AccountLoginFragment;
import com.meituan.passport.mobileLogin.DynamicAccountLoginFragment;
import com.meituan.passport.standin.PassportServer;
import com.sankuai.meituan.pai.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * The app's login screen, opened as the app opens it (the passport login action), against the
 * stand-in passport server: the code sent to the typed mobile signs it in, so does the password;
 * a wrong code or password leaves the user signed out with the server's message shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyLoginActivityTest {
    private PassportServer server;
    private Application app;
    private MyLoginActivity activity;

    @Before
    public void openTheLoginScreen() throws Exception {
        server = PassportStandIn.start();
        // Nulls UserCenter's static singleton so this test gets a fresh, signed-out one bound to
        // its application.
        Field f = UserCenter.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        app = (Application) org.robolectric.RuntimeEnvironment.getApplication();
        UserCenter.getInstance(app).logout();

        // The login screen is not built directly: the intent UserCenter starts must resolve to
        // MyLoginActivity, and the activity is then built from that same intent.
        UserCenter.getInstance(app).startLoginActivity(app);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MyLoginActivity.class.getName(),
                app.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
        activity = Robolectric.buildActivity(MyLoginActivity.class, opened).setup().get();
        // Idles so that fragments committed during setup are attached before the tests look them
        // up.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue("no answer", done.getAsBoolean());
    }

    /**
     * The container is tagged with its own class name; the page is whatever child sits in
     * passport_container_container.
     */
    private LoginContainerFragment container() {
        return (LoginContainerFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(LoginContainerFragment.class.getName());
    }

    private Fragment page() {
        return container().getChildFragmentManager().findFragmentById(R.id.passport_container_container);
    }

    private View find(int id) {
        return page().getView().findViewById(id);
    }

    private void click(int id) {
        find(id).performClick();
        // Idling after the click applies any fragment transaction it posted, so page() sees the
        // new page.
        idle();
    }

    private void typeMobileAndRequestTheCode(String mobile) throws InterruptedException {
        click(R.id.passport_button_meituan);
        assertTrue(page() instanceof LoginInputMobileFragment);
        ((TextView) find(R.id.passport_mobile_phone)).setText(mobile);
        assertTrue(find(R.id.passport_mobile_login).isEnabled());
        // the stand-in keeps one server for the run: an earlier test's code may still be in the outbox
        String earlier = server.sentCode(mobile);
        click(R.id.passport_mobile_login);
        // Waits until the code page is showing and the server holds a code for this mobile that
        // differs from the one there before the click.
        waitFor(() -> page() instanceof DynamicAccountLoginFragment
                && server.sentCode(mobile) != null && !server.sentCode(mobile).equals(earlier));
    }

    /** The code page's input: the first EditText of the verification view. */
    private EditText codeInput() {
        // This depends on the code EditText being the first child of verify_layout.
        return (EditText) ((ViewGroup) find(R.id.verify_layout)).getChildAt(0);
    }

    @Test
    public void theCodeSentToTheTypedMobileSignsItIn() throws Exception {
        typeMobileAndRequestTheCode(PassportStandIn.MOBILE);

        // Entering the code is enough to submit it; no button is clicked.
        codeInput().setText(server.sentCode(PassportStandIn.MOBILE));
        waitFor(activity::isFinishing);

        assertEquals(7, UserCenter.getInstance(app).getUserId());
    }

    @Test
    public void aWrongCodeShowsTheServersMessageAndNobodySignsIn() throws Exception {
        typeMobileAndRequestTheCode(PassportStandIn.MOBILE);
        // Picks a code that cannot match: if the sent code is 000000, it uses 111111, otherwise
        // 000000.
        String wrong = "000000".equals(server.sentCode(PassportStandIn.MOBILE)) ? "111111" : "000000";

        codeInput().setText(wrong);
        // The server's error shows in a fragment tagged "tips", whose "message" argument holds the
        // text.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("tips") != null);

        assertEquals("验证码错误", activity.getSupportFragmentManager().findFragmentByTag("tips")
                .getArguments().getString("message"));
        assertFalse(activity.isFinishing());
        assertFalse(UserCenter.getInstance(app).isLogin());
    }

    private void typeAccountAndPassword(String account, String password) {
        click(R.id.passport_button_other);
        assertTrue(page() instanceof AccountLoginFragment);
        ((EditText) find(R.id.edit_account)).setText(account);
        ((EditText) find(R.id.edit_password)).setText(password);
        // Idles after typing so anything posted by the text changes runs before the login button
        // is clicked.
        idle();
        click(R.id.login_button);
    }

    @Test
    public void thePasswordSignsTheAccountIn() throws Exception {
        typeAccountAndPassword(PassportStandIn.MOBILE, PassportStandIn.PASSWORD);
        waitFor(activity::isFinishing);

        assertEquals(7, UserCenter.getInstance(app).getUserId());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() throws Exception {
        typeAccountAndPassword(PassportStandIn.MOBILE, "wrong");
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("tips") != null);

        // Only the presence of a message is checked here; its wording is not.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("tips").getArguments().getString("message"));
        assertFalse(activity.isFinishing());
        // getUser stays null because nobody signed in.
        assertNull(UserCenter.getInstance(app).getUser());
    }

    @Test
    public void backOnTheCodePageGoesToTheMobilePageThenTheFirstPage() throws Exception {
        // Uses a mobile other than PassportStandIn.MOBILE; only the pages shown during back
        // navigation are checked.
        typeMobileAndRequestTheCode("13700000088");

        activity.onBackPressed();
        idle();
        assertTrue(page() instanceof LoginInputMobileFragment);

        // The second back must land on the first page, not close the activity.
        activity.onBackPressed();
        idle();
        assertTrue(page() instanceof LoginIndexFragment);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theMenuOpensTheSignUpAndBackReturnsToTheLogin() {
        // clickMenuItem returns true only when the activity handled the sign-up item.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_signup));
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.activity_container) instanceof SignupFragment);

        activity.onBackPressed();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.activity_container) instanceof LoginContainerFragment);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void forgottenPasswordOpensTheResetPageWhoseSuccessAsksTheNewPassword() throws Exception {
        click(R.id.passport_button_other);
        click(R.id.forget_password);
        Fragment retrieve = activity.getSupportFragmentManager().findFragmentById(R.id.activity_container);
        assertTrue(retrieve instanceof RetrievePasswordFragment);
        WebView web = (WebView) retrieve.getView().findViewById(R.id.webview);
        // The web view's URL is loaded after the fragment appears, so the test polls for it.
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("riskreset"));

        // Calling the client's onPageStarted directly simulates reaching a result URL with method
        // riskreset and status 0. The activity must then add a ResetPasswordFragment tagged
        // "resetPassword", passing the user parameter as its "user" argument. The trailing x=1
        // checks that a later parameter does not end up in the ticket.
        shadowOf(web).getWebViewClient().onPageStarted(web,
                "https://passport.example/platform/webview/ok?method=riskreset&status=0&user=ticket-1&x=1", null);
        idle();

        Fragment reset = activity.getSupportFragmentManager().findFragmentByTag("resetPassword");
        assertTrue(reset instanceof ResetPasswordFragment);
        assertEquals("ticket-1", reset.getArguments().getString("user"));
    }

    @Test
    public void aResetSuccessWhoseTicketComesLastAsksTheNewPassword() {
        click(R.id.passport_button_other);
        click(R.id.forget_password);
        WebView web = (WebView) activity.getSupportFragmentManager().findFragmentById(R.id.activity_container)
                .getView().findViewById(R.id.webview);

        // Here the user parameter comes last, so reading it must work when no further parameter
        // follows.
        shadowOf(web).getWebViewClient().onPageStarted(web,
                "https://passport.example/platform/webview/ok?method=riskreset&status=0&user=ticket-2", null);
        idle();

        Fragment reset = activity.getSupportFragmentManager().findFragmentByTag("resetPassword");
        assertEquals("ticket-2", reset.getArguments().getString("user"));
    }
}
