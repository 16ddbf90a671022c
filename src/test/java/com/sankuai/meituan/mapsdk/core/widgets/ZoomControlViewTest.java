/*
 * Builds a ZoomControlView on the application context and clicks its buttons directly, checking
 * that a click made before any listener is set is dropped without error, that later clicks reach
 * the listener in order, and what disabling does to visibility.
 */
package com.sankuai.meituan.mapsdk.core.widgets;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.sankuai.meituan.mapsdk.mtmapadapter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The map's zoom control: its buttons tell the listener zoom in or out; disabled, it is gone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ZoomControlViewTest {

    @Test
    public void buttonsTellTheListenerAndDisablingHidesTheControl() {
        ZoomControlView control = new ZoomControlView(RuntimeEnvironment.getApplication());
        // Clicked before any listener is set: it must not throw, and it leaves no mark in the
        // recorded string.
        control.findViewById(R.id.img_zoom_in).performClick();
        final StringBuilder heard = new StringBuilder();
        control.setOnZoomListener(new ZoomControlView.OnZoomListener() {
            @Override
            public void onZoomIn() {
                heard.append("+");
            }

            @Override
            public void onZoomOut() {
                heard.append("-");
            }
        });
        control.findViewById(R.id.img_zoom_in).performClick();
        control.findViewById(R.id.img_zoom_out).performClick();
        control.findViewById(R.id.img_zoom_out).performClick();
        // One zoom in and two zoom outs in click order; the click made before the listener was set
        // does not appear.
        assertEquals("+--", heard.toString());

        // Disabling is expected to make the control GONE, so it takes no space, rather than just
        // INVISIBLE.
        control.setEnabled(false);
        assertEquals(View.GONE, control.getVisibility());
    }
}
