/*
 * Shows the progress fragment and moves the activity to the stopped state. It then dismisses the
 * fragment and checks that none tagged progress is left, so dismissing still takes effect once the
 * screen is in the background.
 */
package com.sankuai.android.share;

import static org.junit.Assert.assertNull;

import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProgressDialogFragmentTest {

    @Test
    public void theProgressGoesAwayWhenDismissedAfterTheScreenWasSentToTheBackground() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentManager fm = controller.get().getSupportFragmentManager();
        ProgressDialogFragment.show(fm);
        // Commits the show at once, so the fragment exists before the activity stops.
        fm.executePendingTransactions();
        controller.pause().stop();

        ProgressDialogFragment.dismiss(fm);
        fm.executePendingTransactions();
        assertNull(fm.findFragmentByTag("progress"));
    }
}
