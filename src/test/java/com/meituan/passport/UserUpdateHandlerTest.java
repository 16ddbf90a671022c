/*
 * Logs a server account in through AccountApi, renames it directly at the server, then asks
 * UserUpdateHandler to refresh and polls until UserCenter holds the new name. The UserCenter
 * singleton is nulled by reflection first so that login state from another test cannot carry over.
 */
package com.meituan.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.meituan.passport.api.AccountApi;
import com.meituan.passport.api.ApiService;
import com.meituan.passport.api.PassportStandIn;
import com.meituan.passport.pojo.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/**
 * The signed-in user refreshed from the stand-in passport server keeps its token and takes the
 * server's current details.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserUpdateHandlerTest {

    @Test
    public void theRefreshedUserTakesTheServersNameAndKeepsItsToken() throws Exception {
        PassportStandIn.start().addAccount(95, "user_95", "13900000095", "pw-95");
        Field f = UserCenter.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        AccountApi api = ApiService.getInstance().create(AccountApi.class);
        User user = api.loginv7("13900000095", "pw-95", "", "", "", "").toBlocking().single();
        Activity activity = Robolectric.setupActivity(Activity.class);
        UserCenter.getInstance(activity).loginSuccess(user, 100);
        // The rename goes straight to the server, so the local user keeps the old name until
        // refreshUser fetches it.
        api.modifyUserName(user.token, "renamed_95").toBlocking().single();

        UserUpdateHandler.getInstance(activity).refreshUser(activity);
        // Up to 3000 rounds of idling and 10 ms sleeps. This loop makes no assertion of its own;
        // the checks below fail if it ran out.
        for (int i = 0; i < 3000 && !"renamed_95".equals(UserCenter.getInstance(activity).getUser().username); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        User refreshed = UserCenter.getInstance(activity).getUser();
        assertEquals("renamed_95", refreshed.username);
        // The refresh takes the server's details but has to keep the token that login returned.
        assertEquals(user.token, refreshed.token);
        assertTrue(UserCenter.getInstance(activity).isLogin());
    }
}
