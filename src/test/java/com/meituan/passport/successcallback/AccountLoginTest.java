/*
 * Runs AccountLoginSuccessCallback from a LoginActivity. In the first two tests, a real loginv7
 * call against the server from PassportStandIn.start() reaches it through PassportObservableLoader
 * with a chain of two exception handlers. Success should sign the user in and finish the screen
 * with RESULT_OK. A wrong password should leave the server's message on screen and the user signed
 * out. A third test calls the callback directly with a user that needs a merge and checks that the
 * merge fragment comes first.
 */
package com.meituan.passport.successcallback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meituan.passport.LoginActivity;
import com.meituan.passport.UserCenter;
import com.meituan.passport.api.AccountApi;
import com.meituan.passport.api.ApiService;
import com.meituan.passport.api.PassportStandIn;
import com.meituan.passport.converter.PassportObservableLoader;
import com.meituan.passport.handler.Handler;
import com.meituan.passport.handler.exception.ExceptionHandler;
import com.meituan.passport.handler.exception.UnknownApiExceptionHandler;
import com.meituan.passport.handler.exception.UnknownExceptionHandler;
import com.meituan.passport.pojo.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountLoginTest {
    private LoginActivity activity;

    /**
     * Clears the UserCenter singleton and logs out, so every test starts with no user.
     */
    @Before
    public void loginScreen() throws Exception {
        PassportStandIn.start();
        Field f = UserCenter.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        UserCenter.getInstance(activity).logout();
    }

    /**
     * Builds the loader around the loginv7 Observable, then loops up to 1500 times with a 20 ms
     * sleep and a main-looper idle until the condition holds. It does not fail on timeout, so each
     * test makes its own checks afterwards.
     */
    private void login(String password, java.util.function.BooleanSupplier answered) throws Exception {
        AccountApi api = ApiService.getInstance().create(AccountApi.class);
        // The handler chain has UnknownApiExceptionHandler before UnknownExceptionHandler, and
        // only success goes to AccountLoginSuccessCallback.
        PassportObservableLoader.<Object, User>create()
                .setObservable(api.loginv7(PassportStandIn.MOBILE, password, "", "", "", ""))
                .setFragmentManager(activity.getSupportFragmentManager())
                .setExceptionHandler((ExceptionHandler) Handler.HandlerBuilder.create()
                        .add(new UnknownApiExceptionHandler(activity, null))
                        .add(new UnknownExceptionHandler(activity, null))
                        .build())
                .setSuccessCallbacks(new AccountLoginSuccessCallback(activity))
                .execute();
        for (int i = 0; i < 1500 && !answered.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals the given text exactly.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void theRightPasswordSignsTheUserInAndClosesTheLogin() throws Exception {
        login(PassportStandIn.PASSWORD, () -> activity.isFinishing());

        UserCenter center = UserCenter.getInstance(activity);
        assertTrue(center.isLogin());
        assertEquals(7, center.getUserId());
        assertTrue(activity.isFinishing());
        // The login screen must set RESULT_OK before it finishes.
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(activity).getResultCode());
    }

    @Test
    public void aWrongPasswordShowsTheServersErrorAndKeepsTheLoginOpen() throws Exception {
        login("wrong", () -> shows(activity.getWindow().getDecorView(), "用户名或密码错误"));
        // One more idle runs any work still posted to the main thread before the checks.
        ShadowLooper.idleMainLooper();

        assertFalse(UserCenter.getInstance(activity).isLogin());
        assertFalse(activity.isFinishing());
        assertTrue(shows(activity.getWindow().getDecorView(), "用户名或密码错误"));
    }

    @Test
    public void anAccountToMergeIsAskedFirst() {
        // needVerifyUnion is 1, and the callback is called directly with no server involved.
        User user = new User();
        user.id = 9;
        user.token = "t-9";
        user.needVerifyUnion = 1;

        new AccountLoginSuccessCallback(activity).onSuccess(user);
        // its points animate until the merge ends, so the looper is not run to idle here
        activity.getSupportFragmentManager().executePendingTransactions();

        // The merge fragment is added under the tag "accountmergefragment", and the user is not
        // signed in while it is open.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("accountmergefragment"));
        assertFalse(UserCenter.getInstance(activity).isLogin());
    }
}
