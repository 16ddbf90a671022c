/*
 * Drives two NetWorkService subclasses, rename and change password, for an account signed in on
 * the server from PassportStandIn.start(). signedIn creates the account, opens a themed
 * FragmentActivity and records the login in UserCenter. run then wires callbacks that append each
 * outcome to one shared list and polls until a new entry appears. Each test compares the whole
 * list in order, so successes and failures must arrive in the order the calls were made.
 */
package com.meituan.passport.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.meituan.passport.R;
import com.meituan.passport.UserCenter;
import com.meituan.passport.api.AccountApi;
import com.meituan.passport.api.ApiService;
import com.meituan.passport.api.PassportStandIn;
import com.meituan.passport.clickaction.Param;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.BaseParams;
import com.meituan.passport.pojo.request.ModifyPasswordParams;
import com.meituan.passport.pojo.request.OneParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The signed-in user's account changes on the passport server: the user name, the password.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountServicesTest {
    /**
     * Holds the username on each success and "code message" on each failure. It is filled by the
     * callbacks and read by the polling loop.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    /**
     * The theme is set on the activity before setup runs onCreate, and the user is signed in
     * against the account just added to the server.
     */
    private FragmentActivity signedIn(long id, String mobile, String password) throws Exception {
        PassportStandIn.start().addAccount(id, "user_" + id, mobile, password);
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        controller.get().setTheme(R.style.PassportTheme);
        FragmentActivity activity = controller.setup().get();
        User user = ApiService.getInstance().create(AccountApi.class)
                .loginv7(mobile, password, "", "", "", "").toBlocking().single();
        UserCenter.getInstance(activity).loginSuccess(user, 100);
        return activity;
    }

    /**
     * Waits for exactly the next entry: the size is taken before start, and the loop ends once it
     * grows. The failure callback returns false. If nothing arrives in about 3000 rounds, the test
     * fails with "no answer".
     */
    private <P extends BaseParams> void run(NetWorkService<P, User> service, FragmentActivity activity, P params)
            throws InterruptedException {
        int before = events.size();
        service.setActivity(activity);
        service.setParams(params);
        service.setSuccessCallbacks(user -> events.add(user.username));
        // A failure with code 400 and message 用户名已被占用 becomes the entry "400 用户名已被占用".
        service.setFailedCallbacks((error, global) -> {
            events.add(error.code + " " + error.getMessage());
            return false;
        });
        service.start();
        for (int i = 0; i < 3000 && events.size() == before; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer", events.size() > before);
    }

    @Test
    public void theSignedInUserTakesAFreeNameButNotAnotherAccountsName() throws Exception {
        FragmentActivity activity = signedIn(8, "13900000008", "pw-8");

        run(new ModifyUserNameService(), activity, new OneParam<>(Param.of("renamed_user")));
        // The second rename asks for pai_user, which the expected list shows the server refuses
        // with 400.
        run(new ModifyUserNameService(), activity, new OneParam<>(Param.of("pai_user")));

        assertEquals("[renamed_user, 400 用户名已被占用]", events.toString());
    }

    @Test
    public void thePasswordChangesOnlyWithTheRightOldOne() throws Exception {
        FragmentActivity activity = signedIn(9, "13900000009", "pw-9");

        // A wrong old password must fail with 101005 first, and only then does the right one
        // succeed and report user_9.
        run(new ModifyPasswordService(), activity, passwords("wrong", "new-9"));
        run(new ModifyPasswordService(), activity, passwords("pw-9", "new-9"));

        assertEquals("[101005 原密码错误, user_9]", events.toString());
        // The new password now signs in as account 9.
        assertEquals(9, ApiService.getInstance().create(AccountApi.class)
                .loginv7("13900000009", "new-9", "", "", "", "").toBlocking().single().id);
    }

    /**
     * extraParam is set to an empty string and the two passwords are wrapped in Param.of.
     */
    private static ModifyPasswordParams passwords(String oldPassword, String newPassword) {
        ModifyPasswordParams params = new ModifyPasswordParams();
        params.extraParam = Param.of("");
        params.oldPassword = Param.of(oldPassword);
        params.newPassword = Param.of(newPassword);
        return params;
    }
}
