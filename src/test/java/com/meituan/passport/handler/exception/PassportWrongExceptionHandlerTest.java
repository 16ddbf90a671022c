/*
 * Checks that PassportWrongExceptionHandler counts wrong-password errors (code 101005) for one
 * activity and one mobile number. Each call builds a new handler, so the count is kept outside the
 * handler instance. The first three calls return the error unchanged, so the chain goes on with
 * it. The fourth call returns null, consuming the error, and adds a "tips" fragment. An error with
 * another code still passes through unchanged after that.
 */
package com.meituan.passport.handler.exception;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.support.v4.app.FragmentActivity;

import com.meituan.passport.R;
import com.meituan.passport.exception.ApiException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PassportWrongExceptionHandlerTest {

    @Test
    public void theFourthWrongPasswordOnAScreenOffersTheCodeLoginInstead() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        controller.get().setTheme(R.style.PassportTheme);
        FragmentActivity activity = controller.setup().get();
        ApiException wrong = new ApiException("用户名或密码错误", 101005, "");

        // Three wrong passwords: each handleChain returns the same exception object and shows
        // nothing.
        for (int i = 0; i < 3; i++) {
            assertSame(wrong, new PassportWrongExceptionHandler(activity, "13800000000", null).handleChain(wrong));
        }
        ShadowLooper.idleMainLooper();
        // The looper is drained first, so any posted commit would have run before the check that
        // no "tips" fragment exists yet.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("tips"));

        // The fourth wrong password is consumed (null) and the tips dialog takes its place.
        assertNull(new PassportWrongExceptionHandler(activity, "13800000000", null).handleChain(wrong));
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("tips"));

        ApiException other = new ApiException("账号已锁定", 403, "");
        // Code 403 is not counted and passes through unchanged, even once the threshold has been
        // passed.
        assertSame(other, new PassportWrongExceptionHandler(activity, "13800000000", null).handleChain(other));
    }
}
