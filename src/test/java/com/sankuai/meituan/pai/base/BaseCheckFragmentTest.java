/*
 * Adds a BaseCheckFragment to a bare FragmentActivity and expects the login action to start when
 * no user is signed in.
 */
package com.sankuai.meituan.pai.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.meituan.passport.PassportConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A screen on the login-checking fragment sends a signed-out user to the login screen as it shows. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.start")
public class BaseCheckFragmentTest {

    @Test
    public void aSignedOutUserIsSentToLoginOnResume() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow runs the transaction at once, so the fragment has resumed and started its
        // intent before the check.
        activity.getSupportFragmentManager().beginTransaction()
                .add(new BaseCheckFragment(), "check").commitNow();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PassportConfig.getLoginAction(), started.getAction());
    }
}
