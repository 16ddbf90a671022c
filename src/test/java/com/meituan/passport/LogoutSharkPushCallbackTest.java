/*
 * Checks LogoutSharkPushCallback, which signs the current user out when a "user_device_logout"
 * push names that user's id, and shows the push's message in a toast. A push for another user id
 * or another type changes nothing. After onBackground the sign-out still happens at once, but the
 * toast waits until onForeground.
 */
package com.meituan.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.meituan.passport.pojo.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogoutSharkPushCallbackTest {
    private Application app;

    @Before
    public void signedIn() throws Exception {
        Field f = UserCenter.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        app = RuntimeEnvironment.getApplication();
        User user = new User();
        user.id = 7;
        user.token = "t-7";
        UserCenter.getInstance(app).loginSuccess(user, 100);
    }

    /**
     * Builds a UTF-8 JSON body with data.userid and data.message; push(7) names the signed-in
     * user, push(8) someone else.
     */
    private static byte[] push(long userId) {
        return ("{\"data\":{\"userid\":" + userId + ",\"message\":\"您的账号已在其他设备登录\"}}")
                .getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void aLogoutPushForTheSignedInUserSignsOutAndSaysWhy() {
        LogoutSharkPushCallback callback = new LogoutSharkPushCallback(app);

        callback.onReceive("user_device_logout", push(7));

        assertFalse(UserCenter.getInstance(app).isLogin());
        assertEquals("您的账号已在其他设备登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPushForAnotherUserOrTypeChangesNothing() {
        LogoutSharkPushCallback callback = new LogoutSharkPushCallback(app);

        // The first push has the right type but the wrong user (8); the second has the right user
        // but the type "other".
        callback.onReceive("user_device_logout", push(8));
        callback.onReceive("other", push(7));

        assertTrue(UserCenter.getInstance(app).isLogin());
        // No toast was shown at all, not just one with different text.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void inTheBackgroundTheReasonWaitsForTheForeground() {
        LogoutSharkPushCallback callback = new LogoutSharkPushCallback(app);
        callback.onBackground();

        callback.onReceive("user_device_logout", push(7));
        // In the background the user is signed out at once, but no toast is shown yet.
        assertFalse(UserCenter.getInstance(app).isLogin());
        assertNull(ShadowToast.getTextOfLatestToast());

        callback.onForeground();
        // Coming back to the foreground shows the message that was held back.
        assertEquals("您的账号已在其他设备登录", ShadowToast.getTextOfLatestToast());
    }
}
