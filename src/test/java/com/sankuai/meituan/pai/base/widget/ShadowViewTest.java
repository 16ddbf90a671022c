/*
 * Draws a 100 by 100 ShadowView into a bitmap, with a red fill, a blue stroke, an 8px blur and a
 * chosen shadowMode, then samples pixels to see which edges the red fill reaches. Native graphics
 * mode makes the canvas really paint, so getPixel returns the drawn colours.
 */
package com.sankuai.meituan.pai.base.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.sankuai.meituan.pai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The shadow panel: its fill, and the edges its mode leaves to the shadow. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShadowViewTest {

    private static Bitmap draw(String mode) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The attributes are given as resource strings: the colours as ARGB hex, the blur as a
        // pixel dimension, and the mode by its name.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.shadowFillColor, "#FFFF0000")
                .addAttribute(R.attr.shadowStrokeColor, "#FF0000FF")
                .addAttribute(R.attr.shadowBlurRadius, "8px")
                .addAttribute(R.attr.shadowMode, mode)
                .build();
        ShadowView view = new ShadowView(activity, attrs);
        // The view is not in a window, so it is measured and laid out by hand at exactly 100 by
        // 100 to give it a size before draw.
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 100);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // Drawing into the bitmap's own canvas keeps the pixels for the asserts that follow.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void theBottomModeFillsDownToTheShadowAtTheBottom() {
        Bitmap bitmap = draw("bottom");
        // In bottom mode the fill starts at the top edge, so y = 2 is already red.
        assertEquals(Color.RED, bitmap.getPixel(50, 2));
        assertEquals(Color.RED, bitmap.getPixel(50, 80));
        // y = 97 lies within the 8px blur at the bottom, so it is left to the shadow.
        assertNotEquals(Color.RED, bitmap.getPixel(50, 97));
    }

    @Test
    public void theAllModeLeavesEachEdgeToTheShadow() {
        Bitmap bitmap = draw("all");
        // Only the centre is red; 2px in from the top and 2px in from the left both fall inside
        // the 8px band left on every side.
        assertEquals(Color.RED, bitmap.getPixel(50, 50));
        assertNotEquals(Color.RED, bitmap.getPixel(50, 2));
        assertNotEquals(Color.RED, bitmap.getPixel(2, 50));
    }
}
