/*
 * Tests UserCenter by itself: login and logout state, the LoginEvent stream, and what survives a
 * new instance. Before each test, and inside tests to mimic an app restart, forgetInstance nulls
 * the static singleton. The next getInstance then builds a new UserCenter, which has to reload
 * whatever the previous one stored. Users are built locally with a fixed mobile, and no server is
 * involved.
 */
package com.meituan.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.meituan.passport.pojo.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserCenterTest {
    private Application app;

    @Before
    public void freshCenter() throws Exception {
        app = RuntimeEnvironment.getApplication();
        forgetInstance();
    }

    private static void forgetInstance() throws Exception {
        Field f = UserCenter.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Builds a user with only an id, a token and a fixed mobile set.
     */
    private static User user(long id, String token) {
        User user = new User();
        user.id = id;
        user.token = token;
        user.mobile = "13800000000";
        return user;
    }

    @Test
    public void loginKeepsTheUserAcrossStartsAndTellsListeners() throws Exception {
        UserCenter center = UserCenter.getInstance(app);
        List<UserCenter.LoginEvent> events = new ArrayList<>();
        // Only events emitted after this subscription reach the list.
        center.loginEventObservable().subscribe(events::add);
        assertFalse(center.isLogin());

        User user = user(42, "t-42");
        // 200 is passed as the login state and has to come back from getLoginState.
        center.loginSuccess(user, 200);

        assertTrue(center.isLogin());
        assertEquals("t-42", center.getToken());
        assertEquals(200, center.getLoginState());
        assertEquals(1, events.size());
        assertEquals(UserCenter.LoginEventType.login, events.get(0).type);
        // The event carries the same User object that was passed in, checked by identity.
        assertSame(user, events.get(0).user);

        // A new instance mimics a restart, so id and mobile have to come back from storage.
        forgetInstance();
        UserCenter restarted = UserCenter.getInstance(app);
        assertTrue(restarted.isLogin());
        assertEquals(42, restarted.getUserId());
        assertEquals("13800000000", restarted.getUser().mobile);
    }

    @Test
    public void logoutForgetsTheUserAndBroadcastsTheOldToken() throws Exception {
        UserCenter center = UserCenter.getInstance(app);
        // Subscribing after setUser makes events.get(0) the logout event.
        center.setUser(user(7, "t-7"));
        List<UserCenter.LoginEvent> events = new ArrayList<>();
        center.loginEventObservable().subscribe(events::add);

        center.logout(20000);

        assertFalse(center.isLogin());
        assertNull(center.getUser());
        assertEquals(UserCenter.LoginEventType.logout, events.get(0).type);
        // Logout broadcasts the logout action with the old token and the type that was passed to
        // logout.
        Intent sent = org.robolectric.Shadows.shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(UserCenterConstants.actionLogout, sent.getAction());
        assertEquals("t-7", sent.getStringExtra("extra_token"));
        assertEquals(20000, sent.getIntExtra("extra_type", 0));
        // A fresh instance must not find the user in storage either.
        forgetInstance();
        assertFalse(UserCenter.getInstance(app).isLogin());
    }

    @Test
    public void updateIsIgnoredWithoutASignedInUser() {
        UserCenter center = UserCenter.getInstance(app);
        List<UserCenter.LoginEvent> events = new ArrayList<>();
        center.loginEventObservable().subscribe(events::add);

        // updateUser with nobody signed in neither signs the user in nor emits an event.
        center.updateUser(user(1, "t-1"));

        assertFalse(center.isLogin());
        assertTrue(events.isEmpty());
    }
}
