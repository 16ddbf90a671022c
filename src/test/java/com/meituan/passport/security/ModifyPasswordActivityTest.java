/*
 * Runs the change-password screen under Robolectric for account 72, signed in through the server
 * that PassportStandIn.start() returns. Each test types the current password and the new one
 * twice, then clicks submit. Input that breaks a rule is caught on the screen with a toast and
 * never sent. A request that is sent either finishes the screen or shows the server's message in a
 * "tips" dialog. The tests then sign in again to show which password the server now accepts.
 */
package com.meituan.passport.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.meituan.passport.R;
import com.meituan.passport.UserCenter;
import com.meituan.passport.api.AccountApi;
import com.meituan.passport.api.ApiService;
import com.meituan.passport.api.PassportStandIn;
import com.meituan.passport.pojo.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * The password screen of the signed-in user against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModifyPasswordActivityTest {
    private ModifyPasswordActivity screen;

    /**
     * The UserCenter singleton is cleared first so a user from another test cannot leak in.
     * hasPassword is set to 1 on the signed-in copy before loginSuccess, so the screen starts with
     * that flag, and the success test checks it is still 1 afterwards.
     */
    @Before
    public void signedIn() throws Exception {
        PassportStandIn.start().addAccount(72, "user_72", "13900000072", "pw-72-old");
        Field f = UserCenter.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        User user = login("13900000072", "pw-72-old");
        user.hasPassword = 1;
        UserCenter.getInstance(Robolectric.setupActivity(Activity.class)).loginSuccess(user, 100);
        screen = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
    }

    /**
     * Blocks on loginv7 for its single User; the tests use it to check which password the server
     * accepts.
     */
    private static User login(String mobile, String password) {
        return ApiService.getInstance().create(AccountApi.class)
                .loginv7(mobile, password, "", "", "", "").toBlocking().single();
    }

    /**
     * Polls at most 3000 rounds of one main-looper idle plus a 10 ms sleep, then fails with "no
     * answer" if the condition is still false.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer", done.getAsBoolean());
    }

    /**
     * Searches the view tree depth-first and stops at the first TextView, or subclass, whose text
     * equals the given text exactly.
     */
    private static boolean shows(android.view.View view, String text) {
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * One idle after the click is enough for the toasts from the screen's own checks; a server
     * answer can come later, so callers that need it use waitFor.
     */
    private void submit(String current, String newPassword, String again) {
        ((EditText) screen.findViewById(R.id.current_password)).setText(current);
        ((EditText) screen.findViewById(R.id.new_password)).setText(newPassword);
        ((EditText) screen.findViewById(R.id.again_new_password)).setText(again);
        screen.findViewById(R.id.submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theNewPasswordIsTheOneTheAccountLogsInWith() throws Exception {
        submit("pw-72-old", "pw-72-new", "pw-72-new");
        // Finishing the screen is the sign that the server accepted the change.
        waitFor(() -> screen.isFinishing());

        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, UserCenter.getInstance(screen).getUser().hasPassword);
        // The new password now signs in as the same account.
        assertEquals("user_72", login("13900000072", "pw-72-new").username);
    }

    @Test
    public void inputsThatBreakARuleAreNotSent() {
        submit("", "pw-72-new", "pw-72-new");
        assertEquals("请输入当前密码", ShadowToast.getTextOfLatestToast());
        submit("pw-72-old", "pw-72-new", "pw-72-other");
        assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
        submit("pw-72-old", "12345", "12345");
        assertEquals("新密码须为6-32位", ShadowToast.getTextOfLatestToast());

        // Nothing was sent: the screen is still open and the old password still works.
        assertFalse(screen.isFinishing());
        assertEquals("user_72", login("13900000072", "pw-72-old").username);
    }

    @Test
    public void aWrongCurrentPasswordShowsTheServersAnswer() throws Exception {
        // This input passes the screen's checks, so the server is the one that rejects the current
        // password.
        submit("not-it", "pw-72-new", "pw-72-new");
        // The server's answer appears as a DialogFragment tagged "tips" once its response reaches
        // the main thread.
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("tips") != null);

        DialogFragment tips = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("tips");
        assertTrue(tips.getDialog().isShowing());
        // The dialog must show the server's message text, and the password must stay unchanged.
        assertTrue(shows(tips.getDialog().getWindow().getDecorView(), "原密码错误"));
        assertFalse(screen.isFinishing());
        assertEquals("user_72", login("13900000072", "pw-72-old").username);
    }
}
