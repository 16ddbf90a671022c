/*
 * Checks how MtToolbar arranges its navigation button and title from three XML attributes:
 * navPaddingLeft, navPaddingRight and navUseTitle. When navUseTitle is true, the title carries the
 * navigation icon and both paddings, and every other child is GONE. When it is false, a visible
 * button keeps the left padding and the title keeps only the right one.
 */
package com.sankuai.android.spawn.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.view.ContextThemeWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MtToolbarTest {

    /**
     * Builds a toolbar from a Robolectric attribute set with 12px and 20px paddings and the given
     * navUseTitle flag, sets a 40x40 red icon and the title Back, then measures it at 480x96
     * before returning.
     */
    private static MtToolbar toolbar(boolean useTitle) {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.navPaddingLeft, "12px")
                .addAttribute(R.attr.navPaddingRight, "20px")
                .addAttribute(R.attr.navUseTitle, String.valueOf(useTitle))
                .build();
        MtToolbar toolbar = new MtToolbar(new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                R.style.Theme_AppCompat_Light), attrs);
        ColorDrawable icon = new ColorDrawable(Color.RED);
        // A ColorDrawable has no intrinsic size, so explicit 40x40 bounds are what give the icon a
        // size.
        icon.setBounds(0, 0, 40, 40);
        toolbar.setNavigationIcon(icon);
        toolbar.setTitle("Back");
        toolbar.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(96, View.MeasureSpec.EXACTLY));
        return toolbar;
    }

    /**
     * Returns the first direct child that is a TextView, or null when the toolbar has none.
     */
    private static TextView title(MtToolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof TextView) {
                return (TextView) toolbar.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void titleTakesTheNavigationIconWhenItStandsForTheButton() {
        MtToolbar toolbar = toolbar(true);
        TextView title = title(toolbar);
        assertNotNull(title);
        // 12 and 20 are the pixel values given to navPaddingLeft and navPaddingRight. Index 0 of
        // getCompoundDrawables is the left drawable, which is where the navigation icon must end
        // up.
        assertEquals(12, title.getPaddingLeft());
        assertEquals(20, title.getPaddingRight());
        assertNotNull(title.getCompoundDrawables()[0]);
        // Every child other than the title must be GONE, so no separate button takes space or
        // receives touches.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) != title) {
                assertEquals(View.GONE, toolbar.getChildAt(i).getVisibility());
            }
        }
    }

    @Test
    public void otherwiseTheButtonAndTitleSharePadding() {
        MtToolbar toolbar = toolbar(false);
        TextView title = title(toolbar);
        // The title's left padding drops to 0 while the right padding stays 20, because the 12px
        // left padding now belongs to the button.
        assertEquals(0, title.getPaddingLeft());
        assertEquals(20, title.getPaddingRight());
        boolean buttonPadded = false;
        // The loop ORs over all non-title children, so it passes if any visible one carries the
        // 12px left padding, whatever the order of the children.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child != title) {
                buttonPadded |= child.getVisibility() == View.VISIBLE && child.getPaddingLeft() == 12;
            }
        }
        assertTrue(buttonPadded);
    }
}
