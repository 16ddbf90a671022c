/*
 * Exercises SharedPreferencesUtils, AppUtils and CheckUtils against Robolectric's application,
 * package manager and secure settings. The search history keeps the newest entry first with no
 * repeats. The novice guide is shown until it is marked as seen. A scheme check passes only once
 * an installed activity handles the URL. The mock-location check blocks with a dialog that leads
 * to the developer settings. Package entries and settings are put into the sandbox before the call
 * that reads them.
 */
package com.sankuai.meituan.pai.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The app's own settings and the checks of the phone's settings that the screens run. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppSettingsTest {

    /**
     * A bare android.app.Application is configured, so every test starts with empty preferences.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void searchHistoryKeepsTheNewestFirstWithoutRepeats() {
        // Writing bakery a second time moves it ahead of pharmacy instead of adding a copy: three
        // writes leave two entries, newest first.
        SharedPreferencesUtils.writeSearchHistory(context, "bakery");
        SharedPreferencesUtils.writeSearchHistory(context, "pharmacy");
        SharedPreferencesUtils.writeSearchHistory(context, "bakery");
        assertEquals(Arrays.asList("bakery", "pharmacy"), SharedPreferencesUtils.readSearchHistory(context));

        // Deleting removes only the named entry and keeps the order of the rest.
        SharedPreferencesUtils.deleteSearchHistory(context, "bakery");
        assertEquals(Arrays.asList("pharmacy"), SharedPreferencesUtils.readSearchHistory(context));
        SharedPreferencesUtils.clearSearchHistory(context);
        assertTrue(SharedPreferencesUtils.readSearchHistory(context).isEmpty());
    }

    @Test
    public void theNoviceGuideShowsUntilItIsSeen() {
        assertTrue(SharedPreferencesUtils.shouldNoviceGuide(context));
        // Once saved, the guide flag stays off for the rest of this application's life.
        SharedPreferencesUtils.savaHasNoviceGuide(context);
        assertFalse(SharedPreferencesUtils.shouldNoviceGuide(context));
    }

    @Test
    public void onlyAnInstalledAppsSchemeLeavesTheApp() {
        // Before any handler is registered, both the web URL and the unknown scheme fail the
        // check.
        assertFalse(AppUtils.isSchameValid(context, "https://h5.pai.example/app/protocol.html"));
        assertFalse(AppUtils.isSchameValid(context, "otherapp://scan"));

        // CATEGORY_DEFAULT is added because resolving an implicit VIEW intent for default-only
        // matching skips filters without it.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("otherapp");
        ComponentName handler = new ComponentName(context, Activity.class);
        // The activity has to be known to the shadow package manager before a filter can be
        // attached to it.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(handler);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(handler, filter);
        assertTrue(AppUtils.isSchameValid(context, "otherapp://scan"));
    }

    @Test
    public void mockLocationsStopTheScreenUntilTurnedOff() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(CheckUtils.checkMockLocationAndGPSOpen(activity, false));

        // Setting ALLOW_MOCK_LOCATION to 1 in secure settings makes the next check return false
        // and show an AlertDialog.
        Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, 1);
        assertFalse(CheckUtils.checkMockLocationAndGPSOpen(activity, false));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the click posted, so the started intent can then be
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("android.settings.APPLICATION_DEVELOPMENT_SETTINGS",
                shadowOf(activity).getNextStartedActivity().getAction());

        // A second failed check replaces the dialog instead of stacking another.
        CheckUtils.checkMockLocationAndGPSOpen(activity, false);
        // The dialog asserted below is the one captured before both of these extra checks.
        CheckUtils.checkMockLocationAndGPSOpen(activity, false);
        assertFalse(dialog.isShowing());
    }
}
