/*
 * Checks the dialog that UserLockHandler shows under the "userlock" tag: it shows the server's
 * message, and closing it by either button leaves no user signed in. Before each test the
 * UserCenter singleton field is cleared and one user is logged in, so each test starts signed in.
 * A test asks the handler for the dialog, then drains the main looper so the dialog fragment can
 * be found. It clicks a button and drains the looper again, so the sign-out has happened before
 * the assertions run.
 */
package com.meituan.passport.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.meituan.passport.R;
import com.meituan.passport.UserCenter;
import com.meituan.passport.UserLockHandler;
import com.meituan.passport.pojo.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserLockDialogTest {
    private FragmentActivity activity;

    @Before
    public void signedIn() throws Exception {
        // The private static "instance" field is set to null by reflection, so a UserCenter left
        // over from an earlier test is dropped before this test logs in.
        Field f = UserCenter.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        // The theme is set on the activity before setup() runs onCreate, so it is already in place
        // when the dialog is inflated later.
        controller.get().setTheme(R.style.PassportTheme);
        activity = controller.setup().get();
        User user = new User();
        user.id = 7;
        user.token = "t-7";
        user.username = "pai_user";
        // User 7 is logged in so that each test starts signed in and can then assert that the
        // dialog signs the user out.
        UserCenter.getInstance(activity).loginSuccess(user, 100);
    }

    private AlertDialog lockDialog() {
        // Runs whatever the handler posted to the main looper, such as a pending fragment commit,
        // before the lookup by tag.
        ShadowLooper.idleMainLooper();
        UserLockDialogFragment fragment = (UserLockDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("userlock");
        return (AlertDialog) fragment.getDialog();
    }

    @Test
    public void aKnownErrorIsShownAndClosingItSignsTheUserOut() {
        List<Throwable> results = new ArrayList<>();
        // The callback records only the throwable it is given, so results.get(0) below is whatever
        // the dialog reports when it is closed.
        UserLockHandler.getInstance().showLockDialogWithCallback(activity, 404, "账号已注销", (ok, e) -> results.add(e));

        AlertDialog dialog = lockDialog();
        assertEquals("账号已注销", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative button is the closing choice; the looper is drained next so the callback
        // and the sign-out run before the assertions.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        Throwable aborted = results.get(0);
        // The abort is accepted either as it is or wrapped once as the cause of another throwable.
        assertTrue(aborted instanceof UserLockDialogFragment.UserUnlockAbortedException
                || aborted.getCause() instanceof UserLockDialogFragment.UserUnlockAbortedException);
        assertFalse(UserCenter.getInstance(activity).isLogin());
    }

    @Test
    public void anExpiredLoginAsksToSignInAgain() {
        // A null callback checks that the 401 path works without one.
        UserLockHandler.getInstance().showLockDialogWithCallback(activity, 401, "登录失效", null);

        AlertDialog dialog = lockDialog();
        assertEquals(activity.getString(R.string.passport_login),
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(UserCenter.getInstance(activity).isLogin());
    }
}
