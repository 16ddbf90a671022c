/*
 * Checks that a value sent through RxFragment's lifecycleTransformer while the host activity is
 * stopped is held rather than dropped, and reaches the subscriber once the activity starts again.
 * A bare FragmentActivity is driven by Robolectric's controller through create, start and resume,
 * pause and stop, then restart. The main looper is idled after each step so that any delivery
 * posted there has run before the list is checked.
 */
package com.meituan.passport;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.subjects.PublishSubject;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RxFragmentTest {

    @Test
    public void anItemThatComesWhileStoppedWaitsForTheNextStart() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).create();
        RxFragment fragment = new RxFragment();
        // commitNow attaches the fragment at once, so from here its lifecycle follows the
        // controller's.
        controller.get().getSupportFragmentManager().beginTransaction().add(fragment, "rx").commitNow();
        // subscribed once created, as a screen does: bound until the fragment is destroyed
        PublishSubject<String> results = PublishSubject.create();
        List<String> shown = new ArrayList<>();
        results.compose(fragment.<String>lifecycleTransformer()).subscribe(shown::add);
        controller.start().resume();

        results.onNext("first");
        ShadowLooper.idleMainLooper();
        controller.pause().stop();
        results.onNext("second");
        ShadowLooper.idleMainLooper();
        // Only "first" has arrived, because "second" was emitted after stop and is still held.
        assertEquals(Arrays.asList("first"), shown);

        // restart() takes the stopped activity back through start, and that releases the held
        // item.
        controller.restart();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("first", "second"), shown);
    }
}
