/*
 * Exercises UserCenterImpl's start-up, web-login and logout paths, and clears every singleton they
 * touch before each test. The UserCenter and UserCenterImpl statics are nulled by reflection,
 * every instance field of the PassportPlugins object is set to null, and ContextSingleton is
 * pointed at the test application. Tests that need the server log in through a blocking
 * AccountApi.loginv7 call. The app's own background work is awaited by idling the main looper
 * between short sleeps.
 */
package com.meituan.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Looper;

import com.dianping.titans.utils.StorageUtil;
import com.meituan.android.singleton.ContextSingleton;
import com.meituan.passport.api.AccountApi;
import com.meituan.passport.api.ApiService;
import com.meituan.passport.api.PassportStandIn;
import com.meituan.passport.plugins.PassportPlugins;
import com.meituan.passport.pojo.User;
import com.meituan.passport.sso.SSOSharePrefrenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The stored login at start (a token older than 30 days is refreshed at the server), a login that
 * a web page hands over, and a logout told to the app's other processes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserCenterImplTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        reset(UserCenter.class, "instance");
        reset(UserCenterImpl.class, "instance");
        // UserCenterImpl's context and userCenter are static as well, since reset can only null
        // static fields. Clearing them makes initUser use this test's application and UserCenter.
        reset(UserCenterImpl.class, "context");
        reset(UserCenterImpl.class, "userCenter");
        // a test that started the app before, in this sandbox, left its hooks registered
        for (Field hook : PassportPlugins.class.getDeclaredFields()) {
            // Static fields are skipped. Only non-static ones are nulled, on the object that
            // getInstance returns.
            if (!Modifier.isStatic(hook.getModifiers())) {
                hook.setAccessible(true);
                hook.set(PassportPlugins.getInstance(), null);
            }
        }
        app = RuntimeEnvironment.getApplication();
        ContextSingleton.setContext(app);
    }

    /**
     * Works only for static fields, because Field.set with a null target throws
     * NullPointerException on an instance field.
     */
    private static void reset(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Idles and sleeps 10 ms, millis / 10 times. For example, 500 gives 50 rounds, and anything
     * under 10 gives none.
     */
    private static void settle(long millis) throws InterruptedException {
        for (long i = 0; i < millis / 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void onlyATokenOlderThanThirtyDaysIsRefreshedAtStart() throws Exception {
        PassportStandIn.start().addAccount(96, "user_96", "13900000096", "pw-96");
        AccountApi api = ApiService.getInstance().create(AccountApi.class);
        User user = api.loginv7("13900000096", "pw-96", "", "", "", "").toBlocking().single();
        UserCenter.getInstance(app).loginSuccess(user, 100);
        String first = user.token;

        // The token has just been issued, so this initUser has to leave it as it is.
        UserCenterImpl.getInstance().initUser();
        settle(500);
        assertEquals(first, UserCenter.getInstance(app).getToken());

        // Backdates token_update_time by 31 days, which is 31L × 24 × 3600 × 1000 = 2,678,400,000
        // ms, so the next initUser refreshes the token. The L suffix matters because the same
        // product in int arithmetic would overflow past 2,147,483,647.
        SSOSharePrefrenceHelper.getSharedPreferences(app).edit()
                .putLong("token_update_time", System.currentTimeMillis() - 31L * 24 * 3600 * 1000).commit();
        UserCenterImpl.getInstance().initUser();
        // the new token is set in memory first, then stored: wait for the store
        for (int i = 0; i < 3000 && first.equals(SSOSharePrefrenceHelper.readUser(app).token); i++) {
            settle(10);
        }

        String refreshed = SSOSharePrefrenceHelper.readUser(app).token;
        assertNotEquals(first, refreshed);
        assertEquals(refreshed, UserCenter.getInstance(app).getToken());
        // The refreshed token has to identify the same account at the server.
        assertEquals("user_96", api.updateUser(refreshed).toBlocking().single().username);
    }

    @Test
    public void aWebPagesLoginSignsTheUserIn() {
        // The page's login is JSON saved under this storage key, and onKnbLoginSuccess has to sign
        // in with its id 42 and token.
        StorageUtil.save(app, "Channel.Account.SetUserInfo", "{\"id\":42,\"token\":\"web-token\"}", 0);

        UserCenterImpl.getInstance().onKnbLoginSuccess();

        assertTrue(UserCenter.getInstance(app).isLogin());
        assertEquals(42, UserCenter.getInstance(app).getUserId());
        assertEquals("web-token", UserCenter.getInstance(app).getToken());
    }

    @Test
    public void aLogoutIsToldToTheOtherProcesses() throws Exception {
        // Registers PassportContentProvider under its authority so that notifications on that URI
        // can be observed.
        Robolectric.setupContentProvider(PassportContentProvider.class, PassportContentProvider.AUTHORITY);
        CountDownLatch told = new CountDownLatch(1);
        app.getContentResolver().registerContentObserver(
                Uri.parse("content://" + PassportContentProvider.AUTHORITY), true, new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange) {
                        told.countDown();
                    }
                });
        Intent logout = new Intent(UserCenterConstants.actionLogout);
        logout.putExtra("extra_token", "old-token");
        logout.putExtra("extra_type", 20000);

        // A logout intent with an old token and type 20000 has to produce a change notification
        // within 5 seconds.
        UserCenterImpl.getInstance().handleLoginIntent(logout);

        assertTrue(told.await(5, TimeUnit.SECONDS));
    }
}
