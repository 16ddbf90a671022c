/*
 * Gets the login services from ControlerInstance by NetWorkServiceType and runs them from a
 * LoginActivity against the server that PassportStandIn.start() returns. Code logins use two
 * steps. sendCode gets a request code and status, and codeLogin sends those back with the code the
 * server reports it sent. A successful login shows as the activity finishing and the user id or
 * mobile in UserCenter. Refusals are collected as "code message" strings in the shared failures
 * list. Setup clears the UserCenter singleton and logs out, so each test starts signed out.
 */
package com.meituan.passport.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.meituan.passport.BindPhoneActivity;
import com.meituan.passport.ControlerInstance;
import com.meituan.passport.LoginActivity;
import com.meituan.passport.UserCenter;
import com.meituan.passport.api.PassportStandIn;
import com.meituan.passport.clickaction.IParamAction;
import com.meituan.passport.clickaction.Param;
import com.meituan.passport.pojo.Mobile;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.AccountLoginParams;
import com.meituan.passport.pojo.request.DynamicLoginParams;
import com.meituan.passport.pojo.request.MobileParams;
import com.meituan.passport.pojo.request.SmsParams;
import com.meituan.passport.pojo.response.SmsRequestCode;
import com.meituan.passport.pojo.response.SmsResult;
import com.meituan.passport.standin.PassportServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The logins of the passport services, as the controller makes them, against the stand-in server:
 * by the code sent to a mobile, by password, and an account without a mobile sent to bind one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginServicesTest {
    /**
     * Shared by every service a test starts, so one list shows any refusal from any step.
     */
    private final List<String> failures = new CopyOnWriteArrayList<>();
    /**
     * Used to read the code the server sent to a mobile and to add accounts.
     */
    private PassportServer server;
    private LoginActivity activity;

    /**
     * The singleton is cleared before the activity is built so UserCenter starts fresh, and logout
     * makes sure no user is signed in.
     */
    @Before
    public void loginScreen() throws Exception {
        server = PassportStandIn.start();
        Field f = UserCenter.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        UserCenter.getInstance(activity).logout();
    }

    /**
     * Up to 3000 rounds of one main-looper idle plus a 10 ms sleep; then it asserts the condition
     * with "no answer".
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer", done.getAsBoolean());
    }

    /**
     * Every mobile here uses country code 86.
     */
    private static Param<Mobile> mobile(String number) {
        Mobile mobile = new Mobile();
        mobile.number = number;
        mobile.countryCode = "86";
        return Param.of(mobile);
    }

    /**
     * Failures go to the shared list, and the callback returns false.
     */
    private <T> void listen(INetWorkService<?, T> service, List<T> results) {
        service.setActivity(activity);
        service.setSuccessCallbacks(results::add);
        service.setFailedCallbacks((error, global) -> {
            failures.add(error.code + " " + error.getMessage());
            return false;
        });
    }

    /** Sends a code to the mobile; the request code it was sent under. */
    private SmsResult sendCode(String number) throws InterruptedException {
        // The wait ends on either a result or a failure, and any failure then fails the test, so
        // sent.get(0) is only reached after a result.
        List<SmsResult> sent = new CopyOnWriteArrayList<>();
        INetWorkService<SmsParams, SmsResult> sms = ControlerInstance.getInstance().getService(NetWorkServiceType.TYPE_SEND_SMS_CODE);
        SmsParams smsParams = new SmsParams();
        smsParams.mobile = mobile(number);
        smsParams.useVoice = Param.of(false);
        listen(sms, sent);
        sms.setParams(smsParams);
        sms.start();
        waitFor(() -> !sent.isEmpty() || !failures.isEmpty());
        assertEquals("[]", failures.toString());
        return sent.get(0);
    }

    /**
     * No success callback is set; the result shows as the activity finishing, and a refusal shows
     * in failures.
     */
    private void codeLogin(String number, SmsResult sent, String code) throws InterruptedException {
        INetWorkService<DynamicLoginParams, User> login = ControlerInstance.getInstance().getService(NetWorkServiceType.TYPE_DYNAMIC_LOGIN);
        DynamicLoginParams params = new DynamicLoginParams();
        params.mobile = mobile(number);
        params.code = Param.of(code);
        // Param.create takes an IParamAction, so the request code is read from sent when the
        // parameter is evaluated.
        IParamAction<String> requestCode = () -> sent.requestCode;
        params.requestCode = Param.create(requestCode);
        // The status from the send step goes back with the login. In the sign-up test it is 3.
        params.status = sent.status;
        login.setActivity(activity);
        login.setFailedCallbacks((error, global) -> {
            failures.add(error.code + " " + error.getMessage());
            return false;
        });
        login.setParams(params);
        login.start();
    }

    @Test
    public void theCodeSentToTheMobileSignsItsAccountIn() throws Exception {
        // The server keeps the last code sent to each mobile, so the test can type the real one.
        SmsResult sent = sendCode(PassportStandIn.MOBILE);
        String code = server.sentCode(PassportStandIn.MOBILE);
        assertNotNull(code);

        codeLogin(PassportStandIn.MOBILE, sent, code);
        waitFor(activity::isFinishing);

        // PassportStandIn.MOBILE belongs to account 7, so a code login on it signs in as 7.
        assertEquals(7, UserCenter.getInstance(activity).getUserId());
    }

    @Test
    public void aCodeLoginOfANewMobileSignsItUp() throws Exception {
        String number = "13700000123";
        SmsResult sent = sendCode(number);
        // For a mobile with no account, the send answers with status 3.
        assertEquals("a new mobile's code is for a sign-up", 3, sent.status);

        codeLogin(number, sent, server.sentCode(number));
        waitFor(activity::isFinishing);

        // The login created an account on that mobile and signed it in.
        assertEquals(number, UserCenter.getInstance(activity).getUser().mobile);
    }

    @Test
    public void aWrongCodeIsRefusedAndNobodySignsIn() throws Exception {
        SmsResult sent = sendCode(PassportStandIn.MOBILE);
        // The chosen code always differs from the one sent. If the server sent 000000, 111111 is
        // used; otherwise 000000 is.
        String wrong = "000000".equals(server.sentCode(PassportStandIn.MOBILE)) ? "111111" : "000000";

        codeLogin(PassportStandIn.MOBILE, sent, wrong);
        waitFor(() -> !failures.isEmpty());

        // The only failure is the server's wrong-code answer, and nobody is signed in.
        assertEquals("[" + PassportServer.CODE_WRONG_CODE + " 验证码错误]", failures.toString());
        assertFalse(UserCenter.getInstance(activity).isLogin());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theMobileScreensCheckTellsALoginFromASignUp() throws Exception {
        List<SmsRequestCode> answers = new CopyOnWriteArrayList<>();
        // A mobile with an account comes first, then one without. Each round gets a new service
        // and waits for the answer list to grow past its size before the start.
        for (String number : new String[]{PassportStandIn.MOBILE, "13700000456"}) {
            INetWorkService<MobileParams, SmsRequestCode> check = ControlerInstance.getInstance().getService(NetWorkServiceType.TYPE_AD_TEST);
            MobileParams params = new MobileParams();
            params.mobile = mobile(number);
            listen(check, answers);
            check.setParams(params);
            int before = answers.size();
            check.start();
            waitFor(() -> answers.size() > before || !failures.isEmpty());
        }

        assertEquals("[]", failures.toString());
        // The known mobile answers action 2, and the new one answers action 3 with a request code.
        assertEquals(2, answers.get(0).action);
        assertEquals(3, answers.get(1).action);
        assertNotNull(answers.get(1).requestCode);
    }

    /**
     * No callbacks are set; the outcome is read from the activity, UserCenter and the activities
     * it starts.
     */
    private void passwordLogin(String account, String password) {
        INetWorkService<AccountLoginParams, User> login = ControlerInstance.getInstance().getService(NetWorkServiceType.TYPE_ACCOUNT_LOGIN);
        AccountLoginParams params = new AccountLoginParams();
        params.mobile = mobile(account);
        params.password = Param.of(password);
        login.setActivity(activity);
        login.setParams(params);
        login.start();
    }

    @Test
    public void thePasswordLoginSignsTheUserIn() throws Exception {
        passwordLogin(PassportStandIn.MOBILE, PassportStandIn.PASSWORD);
        waitFor(activity::isFinishing);

        assertTrue(UserCenter.getInstance(activity).isLogin());
        assertEquals(7, UserCenter.getInstance(activity).getUserId());
    }

    @Test
    public void anAccountWithoutAMobileIsSentToBindOne() throws Exception {
        // Account 31 has a null mobile and signs in by username.
        server.addAccount(31, "no_mobile", null, "pw-31");

        passwordLogin("no_mobile", "pw-31");
        // The login must start another activity rather than finish.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent bind = shadowOf(activity).getNextStartedActivity();
        assertEquals(BindPhoneActivity.class.getName(), bind.getComponent().getClassName());
        // The started activity is BindPhoneActivity with a ticket extra, and the user is still
        // signed out.
        assertNotNull(bind.getStringExtra(BindPhoneActivity.TICKET));
        assertFalse(UserCenter.getInstance(activity).isLogin());
    }
}
