/*
 * Checks AccountApi's password login against the PassportServer that PassportStandIn starts: the
 * right password yields account 7 with a non-empty token, and a wrong one surfaces as the server's
 * ApiException with code 101005 and its message.
 */
package com.meituan.passport.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.app.Application;

import com.meituan.passport.exception.ApiException;
import com.meituan.passport.pojo.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiServiceTest {

    @Before
    public void server() throws Exception {
        // Starting the server also points the API base URL setting at it, so clients created
        // afterwards reach it.
        PassportStandIn.start();
    }

    @Test
    public void theRightPasswordGivesTheUserWithANewToken() {
        AccountApi api = ApiService.getInstance().create(AccountApi.class);

        User user = api.loginv7(PassportStandIn.MOBILE, PassportStandIn.PASSWORD, "", "", "", "")
                .toBlocking().single();

        assertEquals(7, user.id);
        assertEquals("pai_user", user.username);
        assertFalse(user.token.isEmpty());
    }

    @Test
    public void aWrongPasswordIsTheServersApiException() {
        // The client from the factory and the one created by ApiService must both report the
        // failure the same way.
        for (AccountApi api : new AccountApi[]{AccountApiFactory.getInstance().create(),
                ApiService.getInstance().create(AccountApi.class)}) {
            try {
                api.loginv7(PassportStandIn.MOBILE, "wrong", "", "", "", "").toBlocking().single();
                fail();
            } catch (RuntimeException e) {
                // The RuntimeException thrown by toBlocking().single() carries the server's error
                // as its cause; the cast fails the test if the cause has any other type.
                ApiException error = (ApiException) e.getCause();
                assertEquals(101005, error.code);
                assertEquals("用户名或密码错误", error.getMessage());
            }
        }
    }
}
