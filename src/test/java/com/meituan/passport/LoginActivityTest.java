/*
 * Checks LoginActivity's back press, the cancel event it sends, and how its launch sets
 * PassportConfig's partner and risk state. backPressHandlers are asked in turn before the screen
 * may close. Closing the screen sends a cancel login event through UserCenter. The partner and
 * risk flags are static state: each launch sets them again, and a link's query takes the place of
 * the intent extras.
 */
package com.meituan.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginActivityTest {

    @Test
    public void aStepTakesTheBackPressBeforeTheScreenCloses() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.activity_container));
        // A one-element array lets the lambda read a value that the test changes between presses.
        boolean[] takes = {true};
        LoginActivity.BackPressHandler step = () -> takes[0];
        // The list holds handlers through weak references; the local variable keeps the lambda
        // reachable for the whole test.
        activity.backPressHandlers.add(new WeakReference<>(step));

        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        takes[0] = false;
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closingTheScreenTellsThatTheLoginWasCancelled() {
        List<UserCenter.LoginEvent> events = new ArrayList<>();
        // The observer subscribes before the screen is built, so every event of this screen's life
        // is caught. Only the last one is checked, since others may come first.
        UserCenter.getInstance(RuntimeEnvironment.getApplication()).loginEventObservable().subscribe(events::add);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        activity.onBackPressed();

        assertTrue(activity.isFinishing());
        assertEquals(UserCenter.LoginEventType.cancel, events.get(events.size() - 1).type);
    }

    @Test
    public void theLaunchSetsThePartnerAndRiskOfTheLogin() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("partner", PassportConfig.MODE_PARTNER).putExtra("needrisk", "1");
        Robolectric.buildActivity(LoginActivity.class, intent).setup();
        assertTrue(PassportConfig.isPartnerMode());
        assertTrue(PassportConfig.isNeedRisk());

        // a link's query wins over the extras
        intent.setData(Uri.parse("pai://login/passport?partner=9"));
        Robolectric.buildActivity(LoginActivity.class, intent).setup();
        assertEquals(9, PassportConfig.getEffectivePartner());
        assertFalse(PassportConfig.isNeedRisk());

        // A launch with neither extras nor a link leaves partner mode off again, so the static
        // state from the earlier launches is not kept.
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertFalse(PassportConfig.isPartnerMode());
    }
}
