/*
 * Checks that one scroll change reaches CustomizedScrollView's listeners in two units: the one set
 * with setScrollChangeListener gets raw pixels, while those added with addScrollChangeListener get
 * pixels divided by screen density. The xhdpi qualifier makes density 2, so y 200 and oldY 100
 * reach added listeners as 100 and 50.
 */
package com.dianping.picasso.view.scroller;

import static org.junit.Assert.assertArrayEquals;

import android.app.Application;
import android.support.v4.widget.NestedScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "xhdpi")
public class CustomizedScrollViewTest {

    @Test
    public void theListenerGetsPixelsAndAddedListenersGetDips() {
        CustomizedScrollView view = new CustomizedScrollView(RuntimeEnvironment.getApplication());
        // Arrays carry the values out of the anonymous listeners, which can only capture
        // effectively final locals.
        final int[] raw = new int[2];
        final int[] dips = new int[2];
        view.setScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            public void onScrollChange(NestedScrollView v, int x, int y, int oldX, int oldY) {
                raw[0] = y;
                raw[1] = oldY;
            }
        });
        view.addScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            public void onScrollChange(NestedScrollView v, int x, int y, int oldX, int oldY) {
                dips[0] = y;
                dips[1] = oldY;
            }
        });

        // Calling onScrollChanged directly needs no layout or content; x and oldX stay 0 and are
        // not checked.
        view.onScrollChanged(0, 200, 0, 100);

        assertArrayEquals(new int[]{200, 100}, raw);
        assertArrayEquals(new int[]{100, 50}, dips);
    }
}
