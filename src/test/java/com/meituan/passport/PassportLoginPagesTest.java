/*
 * Drives passport's login pages inside LoginActivity against the PassportServer from
 * PassportStandIn. Each test starts signed out with a new UserCenter and a fresh login screen. It
 * puts a ContainerFragment or a DynamicLoginFragment into activity_container, and reads the
 * current page from the container's child fragment manager. Clicks are followed by idling the main
 * looper, and waitFor polls until the server's answer has changed the page.
 */
package com.meituan.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meituan.passport.api.PassportStandIn;
import com.meituan.passport.mobileLogin.AccountLoginFragment;
import com.meituan.passport.mobileLogin.DynamicAccountLoginFragment;
import com.meituan.passport.standin.PassportServer;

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
 * Passport's own login pages in its login screen, against the stand-in passport server: the first
 * page with its other-login choices, the mobile page, and the code login page of an order form.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PassportLoginPagesTest {
    private PassportServer server;
    private Application app;
    private LoginActivity activity;

    @Before
    public void signedOut() throws Exception {
        server = PassportStandIn.start();
        Field f = UserCenter.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        app = RuntimeEnvironment.getApplication();
        UserCenter.getInstance(app).logout();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 3000 times with a 10 ms sleep, about 30 seconds at most, and fails with "no
     * answer" if still not done.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue("no answer", done.getAsBoolean());
    }

    /**
     * Replacing under the tag "page" with commitNow puts the fragment in at once, in place of
     * whatever the screen showed.
     */
    private void show(Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.activity_container, fragment, "page").commitNow();
        idle();
    }

    /**
     * ContainerFragment holds its current page in its own child fragment manager, under
     * passport_container_container.
     */
    private Fragment page(ContainerFragment container) {
        return container.getChildFragmentManager().findFragmentById(R.id.passport_container_container);
    }

    @Test
    public void theOtherLoginChoiceOfPasswordOpensThePasswordPage() {
        ContainerFragment container = ContainerFragment.newInstance();
        show(container);
        assertTrue(page(container) instanceof IndexFragment);

        page(container).getView().findViewById(R.id.passport_button_other).performClick();
        idle();
        // The other-login choices come up in the activity's fragment manager, tagged with
        // OtherLoginFragment's class name, not inside the container.
        OtherLoginFragment other = (OtherLoginFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(OtherLoginFragment.class.getName());
        assertNotNull(other);
        other.getView().findViewById(R.id.passport_other_login_account).performClick();
        idle();

        assertTrue(page(container) instanceof AccountLoginFragment);
        // The password page opened from there gets has_phoneNume set to true.
        assertTrue(page(container).getArguments().getBoolean("has_phoneNume"));
    }

    @Test
    public void aThirdPartyChoiceWithoutItsSdkStaysOnTheFirstPage() {
        ContainerFragment container = ContainerFragment.newInstance();
        show(container);

        // Pressing a third-party login button whose SDK is absent leaves the first page shown and
        // the screen open.
        page(container).getView().findViewById(R.id.passport_button_wechat).performClick();
        idle();

        assertTrue(page(container) instanceof IndexFragment);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theTypedMobileGetsTheCodePage() throws Exception {
        Bundle args = new Bundle();
        args.putBoolean("ssoHide", true);
        ContainerFragment container = ContainerFragment.newInstance();
        // with_fragment names the page the container starts on, and the bundle under "arguments"
        // is handed to that page.
        container.getArguments().putString("with_fragment", "InputMobileFragment");
        container.getArguments().putBundle("arguments", args);
        show(container);
        assertTrue(page(container) instanceof InputMobileFragment);

        ((TextView) page(container).getView().findViewById(R.id.passport_mobile_phone)).setText(PassportStandIn.MOBILE);
        page(container).getView().findViewById(R.id.passport_mobile_login).performClick();

        // The switch to the code page waits on the server's answer, so this polls instead of
        // idling once.
        waitFor(() -> page(container) instanceof DynamicAccountLoginFragment);
        // The code page receives the typed mobile as phone_number.
        assertEquals(PassportStandIn.MOBILE, page(container).getArguments().getString("phone_number"));
    }

    @Test
    public void theCodeSentToTheOrderFormsMobileSignsItIn() throws Exception {
        DynamicLoginFragment login = new DynamicLoginFragment();
        Bundle args = new Bundle();
        args.putString(DynamicLoginFragment.ARG_MOBILE, PassportStandIn.MOBILE);
        login.setArguments(args);
        show(login);
        // The code sent before the click is kept, so that a changed code later shows that a new
        // one was sent.
        String earlier = server.sentCode(PassportStandIn.MOBILE);

        login.getView().findViewById(R.id.getCode).performClick();
        EditText code = (EditText) login.getView().findViewById(R.id.dynamicCode);
        // the code field opens once the page has the sent code's answer
        waitFor(code::isFocusable);
        assertFalse(server.sentCode(PassportStandIn.MOBILE).equals(earlier));
        code.setText(server.sentCode(PassportStandIn.MOBILE));
        View loginButton = login.getView().findViewById(R.id.login);
        // Once the code is typed, the login button is enabled.
        assertTrue(loginButton.isEnabled());
        loginButton.performClick();

        waitFor(activity::isFinishing);
        // Signing in finishes the screen, and the user id read back is 7.
        assertEquals(7, UserCenter.getInstance(app).getUserId());
    }
}
