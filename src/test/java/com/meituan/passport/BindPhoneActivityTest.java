/*
 * Drives the bind-phone screen end to end against the PassportServer from PassportStandIn. An
 * account is added with no mobile and signed in through the account-login service, and the
 * activity that login starts is the bind screen under test. sendCode types a mobile and asks for a
 * code, then reads the code the server recorded for that mobile. The tests cover a right code, a
 * wrong code, and a mobile already held by another account.
 */
package com.meituan.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.meituan.passport.api.PassportStandIn;
import com.meituan.passport.clickaction.Param;
import com.meituan.passport.pojo.Mobile;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.AccountLoginParams;
import com.meituan.passport.service.INetWorkService;
import com.meituan.passport.service.NetWorkServiceType;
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
 * The bind-phone screen, opened by the login of an account without a mobile: the code sent to the
 * mobile typed binds it and signs the account in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BindPhoneActivityTest {
    /**
     * Each test gets a fresh server; the tests add their accounts to it and read the codes it
     * recorded.
     */
    private PassportServer server;

    @Before
    public void standIn() throws Exception {
        server = PassportStandIn.start();
        Field f = UserCenter.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Polls up to 3000 times, idling the main looper and sleeping 10 ms each time, which is about
     * 30 seconds at most. It then fails with "no answer" if the condition still does not hold.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer", done.getAsBoolean());
    }

    /** The screen that the login of the account opens. */
    private BindPhoneActivity bindScreen(long id, String account, String password) throws Exception {
        // The account is added with a null mobile, which is what makes its login open the bind
        // screen.
        server.addAccount(id, account, null, password);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Signing out first makes sure the login below starts from no user.
        UserCenter.getInstance(login).logout();
        // The login service is driven directly with the account name put in the mobile field,
        // instead of through the login screen's views.
        INetWorkService<AccountLoginParams, User> service = ControlerInstance.getInstance().getService(NetWorkServiceType.TYPE_ACCOUNT_LOGIN);
        AccountLoginParams params = new AccountLoginParams();
        Mobile name = new Mobile();
        name.number = account;
        params.mobile = Param.of(name);
        params.password = Param.of(password);
        service.setActivity(login);
        service.setParams(params);
        service.start();
        // peek leaves the intent in place; getNextStartedActivity then takes it, so the bind
        // screen is built with exactly what login passed.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent intent = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(BindPhoneActivity.class, intent).setup().get();
    }

    private void sendCode(BindPhoneActivity screen, String mobile) throws InterruptedException {
        ((EditText) screen.findViewById(R.id.passport_mobile_phone)).setText(mobile);
        screen.findViewById(R.id.getCode).performClick();
        // Waits until both the server has a code for this mobile and the get-code button is
        // disabled.
        waitFor(() -> server.sentCode(mobile) != null && !screen.getCodeButton.isEnabled());
    }

    @Test
    public void theCodeSentToTheNewMobileBindsItAndSignsTheAccountIn() throws Exception {
        BindPhoneActivity screen = bindScreen(41, "bind_user", "pw-41");
        sendCode(screen, "13600000041");

        ((EditText) screen.findViewById(R.id.dynamicCode)).setText(server.sentCode("13600000041"));
        screen.findViewById(R.id.login).performClick();
        waitFor(screen::isFinishing);

        User user = UserCenter.getInstance(screen).getUser();
        // Binding signs in the account that logged in (41) with the new mobile, and the screen
        // reports RESULT_OK.
        assertEquals(41, user.id);
        assertEquals("13600000041", user.mobile);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void aWrongCodeIsClearedAndTheScreenStays() throws Exception {
        BindPhoneActivity screen = bindScreen(42, "bind_user_2", "pw-42");
        sendCode(screen, "13600000042");
        // Picks a code sure to differ from the one sent: if the server sent "000000", "111111" is
        // used, otherwise "000000".
        String wrong = "000000".equals(server.sentCode("13600000042")) ? "111111" : "000000";

        EditText code = screen.findViewById(R.id.dynamicCode);
        code.setText(wrong);
        screen.findViewById(R.id.login).performClick();
        // The screen answers a wrong code by emptying the code field, so the wait ends when its
        // length reaches 0.
        waitFor(() -> code.getText().length() == 0);

        assertFalse(screen.isFinishing());
        assertFalse(UserCenter.getInstance(screen).isLogin());
    }

    @Test
    public void aMobileOfAnotherAccountIsTakenOnlyWhenTheUserGoesOn() throws Exception {
        // The mobile belongs to an account of this test's own, so that the shared account keeps its mobile.
        server.addAccount(44, "holder_44", "13600000044", "pw-44");
        BindPhoneActivity screen = bindScreen(43, "bind_user_3", "pw-43");
        sendCode(screen, "13600000044");

        ((EditText) screen.findViewById(R.id.dynamicCode)).setText(server.sentCode("13600000044"));
        screen.findViewById(R.id.login).performClick();
        // A mobile held by another account brings up the "phone_binded" dialog first, and nobody
        // is signed in until the user answers it.
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("phone_binded") != null);
        assertFalse(UserCenter.getInstance(screen).isLogin());

        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog)
                ((android.support.v4.app.DialogFragment) screen.getSupportFragmentManager()
                        .findFragmentByTag("phone_binded")).getDialog();
        assertNotNull(dialog);
        // Pressing the positive button goes on with the bind, after which account 43 is signed in
        // holding the mobile of account 44.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> UserCenter.getInstance(screen).isLogin());

        assertEquals(43, UserCenter.getInstance(screen).getUser().id);
        assertEquals("13600000044", UserCenter.getInstance(screen).getUser().mobile);
    }
}
