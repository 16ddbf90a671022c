/*
 * Checks two parts of local account state through AccountUtils. The first is the stored user id:
 * it starts at 0, and clearAccount wipes it together with a sign-in made through UserCenter. The
 * second is the debug switches: SharedPreferencesUtils writes them and AccountUtils reads them
 * back. The defaults asserted at the start of each test hold only before that test writes
 * anything.
 */
package com.sankuai.meituan.pai.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.meituan.passport.UserCenter;
import com.meituan.passport.pojo.User;
import com.sankuai.meituan.pai.login.LoginUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The account's local state: the user id the camera keeps, cleared with the sign-in when the
 * account is cancelled; the debug page's switches as the start and the street camera read them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.util.account")
public class AccountUtilsTest {

    /**
     * Robolectric gives each test a fresh application, so preferences written in one test do not
     * reach the other.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void clearingTheAccountSignsOutAndForgetsItsUserId() {
        // No id has been saved yet, so the read gives 0.
        assertEquals(0, AccountUtils.getUserId(app));
        AccountUtils.saveUserId(app, 4711L);
        assertEquals(4711L, AccountUtils.getUserId(app));

        User user = new User();
        user.id = 4711L;
        user.token = "token";
        // loginSuccess records the user in the sign-in state that LoginUtil reads, so isLoggedIn
        // turns true.
        UserCenter.getInstance(app).loginSuccess(user, 200);
        assertTrue(LoginUtil.getInstance(app).isLoggedIn());

        // One call has to undo both the saved id and the sign-in, as the two asserts below
        // require.
        AccountUtils.clearAccount(app);

        assertFalse(LoginUtil.getInstance(app).isLoggedIn());
        assertEquals(0, AccountUtils.getUserId(app));
    }

    @Test
    public void theDebugPageSwitchesReachTheirReaders() {
        assertFalse(AccountUtils.isDebugToolEnabled(app));
        assertTrue(AccountUtils.isLocationCheckEnabled());

        // With the street-check flag off, both the location check and the street photo check read
        // false, so they share one stored value.
        SharedPreferencesUtils.setDebugFlag(true);
        SharedPreferencesUtils.setStreetCheckFlag(false);

        assertTrue(AccountUtils.isDebugToolEnabled(app));
        assertFalse(AccountUtils.isLocationCheckEnabled());
        assertFalse(SharedPreferencesUtils.isStreetPhotoNeedCheck());
    }
}
