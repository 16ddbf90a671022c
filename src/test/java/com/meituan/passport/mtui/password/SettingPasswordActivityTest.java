/*
 * Drives SettingPasswordActivity for a signed-in user against the server from PassportStandIn.
 * Each test starts that server with account 75 and clears the UserCenter singleton. It logs in
 * through AccountApi and stores the user in UserCenter before the screen is built. The first test
 * fills in old and new passwords, submits and waits for the stored user's hasPassword to become 1.
 * It then checks that the screen finished with RESULT_OK and that the new password logs in. The
 * second test checks how long the new password may be and that a screen opened with no one signed
 * in finishes.
 */
package com.meituan.passport.mtui.password;

import static org.junit.Assert.assertEquals;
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
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The password setting screen of the signed-in user against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingPasswordActivityTest {

    /**
     * A blocking login; it throws if the server refuses the mobile and password.
     */
    private static User login(String mobile, String password) {
        return ApiService.getInstance().create(AccountApi.class)
                .loginv7(mobile, password, "", "", "", "").toBlocking().single();
    }

    @Before
    public void reset() throws Exception {
        // Each test gets account 75 with its original password, so a password changed by one test
        // does not affect the next.
        PassportStandIn.start().addAccount(75, "user_75", "13900000075", "old-pass-75");
        Field f = UserCenter.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Polls up to 3000 times, 10 ms apart (about 30 seconds), draining the main looper, and fails
     * with "no answer" if the condition never holds.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer", done.getAsBoolean());
    }

    @Test
    public void theNewPasswordIsSetAndTheScreenClosesWithOk() throws Exception {
        User user = login("13900000075", "old-pass-75");
        // The user is stored through a separate activity's context before the screen is built, so
        // the screen opens signed in.
        UserCenter.getInstance(Robolectric.setupActivity(Activity.class)).loginSuccess(user, 100);
        SettingPasswordActivity screen = Robolectric.buildActivity(SettingPasswordActivity.class).setup().get();

        ((EditText) screen.findViewById(R.id.old_password)).setText("old-pass-75");
        ((EditText) screen.findViewById(R.id.new_password)).setText("new-pass-75");
        screen.findViewById(R.id.submit).performClick();
        // The stored user's hasPassword changing to 1 shows that the answer has been handled.
        waitFor(() -> UserCenter.getInstance(screen).getUser().hasPassword == 1);
        // Advances the main looper's clock by one second, so work posted with a delay of up to
        // that long, such as closing the screen, has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Logging in with the new password shows that the server stored it.
        assertEquals("user_75", login("13900000075", "new-pass-75").username);
    }

    @Test
    public void aPasswordIsCutAtThirtyTwoAndNoOneSignedInClosesTheScreen() {
        User user = login("13900000075", "old-pass-75");
        UserCenter.getInstance(Robolectric.setupActivity(Activity.class)).loginSuccess(user, 100);
        SettingPasswordActivity screen = Robolectric.buildActivity(SettingPasswordActivity.class).setup().get();
        EditText newPassword = screen.findViewById(R.id.new_password);
        newPassword.setText("0123456789012345678901234567890123456789");
        // Forty digits are cut to their first 32 characters.
        assertEquals("01234567890123456789012345678901", newPassword.getText().toString());

        UserCenter.getInstance(screen).logout();
        // After logout a newly built screen finishes itself during setup.
        assertTrue(Robolectric.buildActivity(SettingPasswordActivity.class).setup().get().isFinishing());
    }
}
