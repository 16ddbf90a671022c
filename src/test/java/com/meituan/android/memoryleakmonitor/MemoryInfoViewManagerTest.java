/*
 * Checks the memory panel from opening to closing. The monitor is started, a page is set up and
 * resumed, and then the panel is opened. The test finds the chart by its tag and the chart view by
 * its id in the page's decor view. It then checks that the open state is recorded, and after the
 * close button is clicked, that the chart is gone and the state is cleared. The
 * instrumentedPackages value differs from MemoryLeakMonitorTest's, so the two tests do not share a
 * sandbox, and with it the monitor singleton.
 */
package com.meituan.android.memoryleakmonitor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.meituan.android.widget.LineChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The memory panel: opened over the resumed page, it shows the memory chart and remembers that it
 * is open; its close button takes it off and remembers that.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "com.meituan.android.memoryleakmonitor.paneltest")
public class MemoryInfoViewManagerTest {

    @Test
    public void panelShowsTheMemoryChartAndCloses() {
        Application app = RuntimeEnvironment.getApplication();
        MemoryLeakMonitor.getInstance().init(app, new MemoryLeakMonitorConfig());
        // The page is built and resumed before open, since the panel goes on the resumed page.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();

        MemoryInfoViewManager.open();
        // Idling lets anything open posted to the main looper run before the views are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = page.getWindow().getDecorView();
        View chart = decor.findViewWithTag(MemoryInfoViewManager.TAG_MEM_PSS);
        assertTrue(chart instanceof LineChart);
        assertNotNull(decor.findViewById(R.id.line_chart_view));
        assertTrue(MemoryInfoViewManager.isDevPanelOpen(app));

        decor.findViewById(R.id.close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After close, no view carries the chart tag, so the chart was removed from the page.
        assertNull(decor.findViewWithTag(MemoryInfoViewManager.TAG_MEM_PSS));
        assertFalse(MemoryInfoViewManager.isDevPanelOpen(app));
    }
}
