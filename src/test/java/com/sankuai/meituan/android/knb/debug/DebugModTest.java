/*
 * Tests the debug dialog as a set of switches on static container options. Each `showDialog` call
 * opens a fresh dialog whose item texts reflect the current state. Clicking an item flips its
 * option: app mocking in `AppMockManager.enabled`, offline debugging in
 * `ServiceWorkerManager.debug`, and the user-agent switch read back through
 * `DebugMod.getOptionValue`. The flags are static, so the test turns off by hand what it turned
 * on.
 */
package com.sankuai.meituan.android.knb.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.dianping.titans.service.ServiceWorkerManager;
import com.sankuai.meituan.android.knb.http.AppMockManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, instrumentedPackages = "com.sankuai.meituan.android.knb.debug") // the items are static
public class DebugModTest {

    /**
     * Returns the dialog just shown, so each click acts on a dialog built after the previous
     * change.
     */
    private AlertDialog showDialog(Activity activity) {
        DebugMod.showDebugDialog(activity);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void theDebugDialogSwitchesTheContainersOptions() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Before any switch, the user-agent option has no value, even though a default agent is
        // passed in.
        assertNull(DebugMod.getOptionValue(DebugMod.ITEM_UA_SWITCH, String.class, "Mozilla TitansX/11"));

        AlertDialog dialog = showDialog(activity);
        assertEquals(5, shadowOf(dialog).getItems().length);
        assertTrue(shadowOf(dialog).getItems()[0].toString().contains("will use: "));
        // Item 3's suffix reflects the app-mock state. After the click below, it ends with the
        // other marker.
        assertTrue(shadowOf(dialog).getItems()[3].toString().endsWith("关"));

        shadowOf(dialog).clickOnItem(DebugMod.ITEM_APP_MOCK);
        assertTrue(AppMockManager.enabled);
        assertTrue(shadowOf(showDialog(activity)).getItems()[3].toString().endsWith("开"));
        shadowOf(showDialog(activity)).clickOnItem(DebugMod.ITEM_OFFLINE_DEBUG);
        assertTrue(ServiceWorkerManager.debug);

        shadowOf(showDialog(activity)).clickOnItem(DebugMod.ITEM_UA_SWITCH);
        // The switched agent replaces "TitansX" with "TitansNoX" in the agent passed in. "Mozilla
        // TitansX/11" becomes "Mozilla TitansNoX/11".
        assertEquals("Mozilla TitansNoX/11",
                DebugMod.getOptionValue(DebugMod.ITEM_UA_SWITCH, String.class, "Mozilla TitansX/11"));
        // The first switched agent is kept, whatever is asked afterwards.
        assertEquals("Mozilla TitansNoX/11",
                DebugMod.getOptionValue(DebugMod.ITEM_UA_SWITCH, String.class, "Other TitansNoX"));

        // A second click on the same item turns mocking off again.
        shadowOf(showDialog(activity)).clickOnItem(DebugMod.ITEM_APP_MOCK);
        assertFalse(AppMockManager.enabled);
        // This flag is static, so it is reset here for tests that run later in the same process.
        ServiceWorkerManager.debug = false;
    }
}
