/*
 * Opens ModifyUserNameActivity for an account logged in at the server started in signedIn, then
 * types names into R.id.user_name and taps R.id.submit. Success is seen through UserCenter's user
 * name and a RESULT_OK result. A refusal is seen as text shown anywhere under the decor view. The
 * length rule is seen through the submit button's enabled state, which changes as soon as text is
 * set, with no server call.
 */
package com.meituan.passport.addifun.information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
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

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * The user-name screen of the signed-in user against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModifyUserNameActivityTest {
    private ModifyUserNameActivity screen;

    @Before
    public void signedIn() throws Exception {
        PassportStandIn.start().addAccount(71, "user_71", "13900000071", "pw-71");
        Field f = UserCenter.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        User user = ApiService.getInstance().create(AccountApi.class)
                .loginv7("13900000071", "pw-71", "", "", "", "").toBlocking().single();
        // UserCenter is created here from a throwaway Activity, and the screen built next finds
        // the user signed in.
        UserCenter.getInstance(Robolectric.setupActivity(Activity.class)).loginSuccess(user, 100);
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // its views exist when tests run.
        screen = Robolectric.buildActivity(ModifyUserNameActivity.class).setup().get();
    }

    /**
     * Up to 3000 rounds of idling the main looper and sleeping 10 ms, failing with "no answer" if
     * the condition never holds.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer", done.getAsBoolean());
    }

    /**
     * Depth-first search for a TextView whose text equals the given string. A match counts even if
     * the view is not shown.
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

    private void rename(String name) {
        ((EditText) screen.findViewById(R.id.user_name)).setText(name);
        screen.findViewById(R.id.submit).performClick();
    }

    @Test
    public void aFreeNameBecomesTheSignedInUsersName() throws Exception {
        // The field starts filled with the signed-in user's current name.
        assertEquals("user_71", ((EditText) screen.findViewById(R.id.user_name)).getText().toString());

        rename("new_name_71");
        waitFor(() -> "new_name_71".equals(UserCenter.getInstance(screen).getUser().username));

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void aNameShorterThanFourIsNotSent() {
        ((EditText) screen.findViewById(R.id.user_name)).setText("abc");
        // Three single-byte characters fall short of the minimum of four, so submit stays
        // disabled.
        assertFalse(screen.findViewById(R.id.submit).isEnabled());

        ((EditText) screen.findViewById(R.id.user_name)).setText("阿明");
        // Each double-byte character counts as two, so two of them reach four and enable submit.
        assertTrue("two double-byte characters count four", screen.findViewById(R.id.submit).isEnabled());
    }

    @Test
    public void anotherAccountsNameIsRefused() throws Exception {
        // The test expects the server to refuse this name because another account holds it.
        rename("pai_user");
        waitFor(() -> shows(screen.getWindow().getDecorView(), "用户名已被占用"));

        // After the refusal, the local name is unchanged and the screen stays open.
        assertEquals("user_71", UserCenter.getInstance(screen).getUser().username);
        assertFalse(screen.isFinishing());
    }
}
