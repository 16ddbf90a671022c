/*
 * Binds RemoteSSOService under Robolectric and reads its AIDL interface as the UserCenter state
 * changes: before any sign-in, after loginSuccess, and after logout.
 */
package com.meituan.passport.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;

import com.meituan.passport.UserCenter;
import com.meituan.passport.pojo.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoteSSOServiceTest {

    @Test
    public void theServiceSharesTheSignedInUserAndNothingWhenSignedOut() throws Exception {
        // The UserCenter singleton is cleared so the first read sees nobody signed in.
        Field f = UserCenter.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        RemoteSSOService service = Robolectric.buildService(RemoteSSOService.class).create().get();
        // The Binder from onBind is turned into the interface through Stub.asInterface.
        IRemoteSSOService sso = IRemoteSSOService.Stub.asInterface(
                service.onBind(new Intent(RemoteSSOService.ACTION_REMOTE_SSO)));
        assertNull(sso.getSSOInfo());

        User user = new User();
        user.id = 7;
        user.token = "t-7";
        user.username = "pai_user";
        // The user is set only locally; no server is started here.
        UserCenter.getInstance(app).loginSuccess(user, 100);
        SSOInfo info = sso.getSSOInfo();

        // The shared info carries the app's own package name and the user's token.
        assertEquals(app.getPackageName(), info.packagename);
        assertEquals("t-7", info.token);

        UserCenter.getInstance(app).logout();
        // After logout, the service gives null again.
        assertNull(sso.getSSOInfo());
    }
}
