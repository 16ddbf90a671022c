/*
 * Checks how BaseActivity and BaseFragment share arguments and the back press. A step fragment
 * reads an argument from its hosting activity until it puts its own under the same key. A back
 * press reaches the shown step first, and the activity finishes only when that step does not keep
 * it.
 */
package com.meituan.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseActivityTest {

    /**
     * A minimal step with an empty FrameLayout as its view. Its answer to interceptBack is
     * whatever keepOnBack holds, so a test can switch it between back presses.
     */
    public static class StepFragment extends BaseFragment {
        boolean keepOnBack;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new FrameLayout(inflater.getContext());
        }

        @Override
        public boolean interceptBack() {
            return keepOnBack;
        }
    }

    /**
     * commitNow attaches the fragment at once, and idling the main looper then runs any work that
     * was posted while it attached, so the fragment is ready when this returns.
     */
    private static StepFragment show(BaseActivity activity) {
        StepFragment fragment = new StepFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        return fragment;
    }

    @Test
    public void aStepReadsTheArgumentsOfItsScreenUnlessItHoldsItsOwn() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        activity.putArgument("mobile", "13800000000");
        StepFragment fragment = show(activity);

        // The fragment has no argument of its own yet, so this value comes from the activity.
        assertEquals("13800000000", fragment.getArgument("mobile"));
        fragment.putArgument("mobile", "13900000000");
        assertEquals("13900000000", fragment.getArgument("mobile"));
        // Putting the argument on the fragment leaves the activity's copy as it was.
        assertEquals("13800000000", activity.getArgument("mobile"));
        // No step or screen holds "hasMobile", so the default given is returned.
        assertEquals(Boolean.TRUE, fragment.getArgumentOrDefault("hasMobile", Boolean.TRUE));
    }

    @Test
    public void backIsKeptByTheShownStepThatAsksForIt() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        StepFragment fragment = show(activity);

        // While the step keeps the back press, the activity does not finish; once it lets go, the
        // same press finishes the activity.
        fragment.keepOnBack = true;
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        fragment.keepOnBack = false;
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
