/*
 * Verifies that starting an account cancellation does not by itself sign the user out, and that a
 * local broadcast of AccountCancelManager.ACTION_ACCOUNT_CANCEL_SUCCESS does. Before each test, a
 * local ApiServer is started, the MApi base URL is pointed at it, and a user is signed in through
 * UserCenter. Afterwards the base URL is cleared and the server stopped, so later tests see
 * neither.
 */
package com.sankuai.meituan.pai.login;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.meituan.passport.UserCenter;
import com.meituan.passport.pojo.User;
import com.sankuai.meituan.pai.apiserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Cancelling the account: the sign-in is cleared once the page reports the cancellation done. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.login.cancel")
public class AccountCancelManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void signIn() throws Exception {
        server = ApiServer.start();
        // The base URL must point at the local server before cancelAccount runs, so that any
        // request it makes goes there.
        MApiServiceConfig.setBaseUrl(server.baseUrl());
        User user = new User();
        user.id = 4711L;
        user.token = "token";
        // loginSuccess is how this test signs in; the assertion after cancelAccount shows that
        // LoginUtil reads this sign-in as logged in.
        UserCenter.getInstance(app).loginSuccess(user, 200);
    }

    @After
    public void stop() {
        MApiServiceConfig.setBaseUrl(null);
        server.stop();
    }

    private void reportCancelled() {
        // sendBroadcastSync runs the registered receivers before it returns, so the assertion that
        // follows needs no looper idling.
        LocalBroadcastManager.getInstance(app)
                .sendBroadcastSync(new Intent(AccountCancelManager.ACTION_ACCOUNT_CANCEL_SUCCESS));
    }

    @Test
    public void theAccountIsSignedOutWhenTheCancellationIsReportedDone() {
        AccountCancelManager.cancelAccount(app);
        // Still signed in: starting the cancellation must not clear the sign-in on its own.
        assertTrue(LoginUtil.getInstance(app).isLoggedIn());

        reportCancelled();

        // Only the success broadcast, delivered synchronously above, may have cleared the sign-in.
        assertFalse(LoginUtil.getInstance(app).isLoggedIn());
    }
}
