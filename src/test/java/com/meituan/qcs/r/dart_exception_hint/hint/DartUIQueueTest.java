/*
 * Checks the queue that shows Dart exception hints as banners in the current activity's content
 * view. setUp initialises the UI manager with the application before an activity is built. Each
 * test enqueues messages through the shared queue instance and finds the banners by the tv_error
 * id. Banners show one at a time, each for three seconds of main looper time, and a click on a
 * banner replaces it with a dialog holding the full message.
 */
package com.meituan.qcs.r.dart_exception_hint.hint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.meituan.qcs.r.dart_exception_hint.DartExceptionUIManager;
import com.meituan.qcs.r.dart_exception_hint.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // PaiApplication is not in the build yet
public class DartUIQueueTest {

    private Activity activity;

    @Before
    public void setUp() {
        DartExceptionUIManager.init(RuntimeEnvironment.getApplication(), true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Returns the banner's text view under the content view, or null when no banner is showing.
     */
    private TextView banner() {
        return activity.findViewById(android.R.id.content).findViewById(R.id.tv_error);
    }

    @Test
    public void aDartExceptionShowsABannerWhoseDialogShowsTheLog() {
        DartUIQueue.getInstance().enqueue("NoSuchMethodError: foo");

        TextView banner = banner();
        assertNotNull(banner);
        ((View) banner.getParent()).performClick();

        assertNull(banner());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("NoSuchMethodError: foo",
                ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
        // The cancel button must close the dialog.
        dialog.findViewById(R.id.qcs_dialog_btn_cancel).performClick();
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void hintsWaitTheirTurnAndEachBannerGoesAfterThreeSeconds() {
        DartUIQueue.getInstance().enqueue("first");
        // The second message waits while the first banner is on screen.
        DartUIQueue.getInstance().enqueue("second");
        assertEquals(1, countBanners());

        // After three seconds the first banner goes and the second takes its place, so the count
        // stays at one.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(1, countBanners());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(0, countBanners());
    }

    /**
     * Counts the content children that hold a tv_error view, so two banners shown at once would
     * count as two.
     */
    private int countBanners() {
        android.view.ViewGroup content = activity.findViewById(android.R.id.content);
        int banners = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i).findViewById(R.id.tv_error) != null) {
                banners++;
            }
        }
        return banners;
    }
}
