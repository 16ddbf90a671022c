package com.sankuai.meituan.pai.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.meituan.passport.PassportConfig;
import com.meituan.passport.UserCenter;
import com.meituan.passport.pojo.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/**
 * The older screens' login check, in the started program (see PaiApplicationTest): a screen that
 * needs a login opens passport's login when nobody is signed in, stays for a login and closes for a
 * cancel; with a user signed in it opens nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.start")
public class BaseActivity2Test {
    private Application app;

    @Before
    public void signOut() throws Exception {
        Field f = UserCenter.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        app = RuntimeEnvironment.getApplication();
        UserCenter.getInstance(app).logout();
    }

    @Test
    public void aScreenWithoutALoginAsksForOneAndClosesWhenItIsCancelled() {
        BaseActivity2 screen = Robolectric.buildActivity(BaseActivity2.class).setup().get();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(PassportConfig.getLoginAction(), opened.getAction());

        UserCenter.getInstance(app).notifyLoginCancel();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aLoginKeepsTheScreenAndASignedInUserIsNotAsked() {
        BaseActivity2 screen = Robolectric.buildActivity(BaseActivity2.class).setup().get();
        assertEquals(PassportConfig.getLoginAction(), shadowOf(screen).getNextStartedActivity().getAction());
        User user = new User();
        user.id = 7;
        user.token = "token-7";
        UserCenter.getInstance(app).setUser(user);
        assertFalse(screen.isFinishing());

        BaseActivity2 next = Robolectric.buildActivity(BaseActivity2.class).setup().get();
        assertNull(shadowOf(next).getNextStartedActivity());
    }
}
