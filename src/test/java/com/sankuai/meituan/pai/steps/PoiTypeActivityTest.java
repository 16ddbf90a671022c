/*
 * Tests the POI type step. poiIntent gives a TaskPoi with a normal price and a not-found price.
 * The tests click the type buttons and check which one is selected, the price shown and whether
 * next (button11) is enabled. They also check that next starts StepsActivity on its take-photo
 * fragment, and that the choice survives the activity being recreated.
 */
package com.sankuai.meituan.pai.steps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.network.api.model.TaskPoi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The map's POI opens the type step: it shows the POI, and each type shows what shooting it pays. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.steps")
public class PoiTypeActivityTest {

    /**
     * Prices are integers divided by 100 and shown with one decimal: 1250 is shown as "12.5元" and
     * 300 as "3.0元".
     */
    private static Intent poiIntent() {
        TaskPoi poi = new Gson().fromJson("{\"id\":7,\"pointName\":\"老街面馆\",\"address\":\"长安街1号\","
                + "\"priceItem\":{\"price\":1250},\"notFoundPriceItem\":{\"price\":300}}", TaskPoi.class);
        return new Intent().putExtra("extra_poi", poi);
    }

    @Test
    public void choosingATypeShowsItsPrice() {
        PoiTypeActivity activity = Robolectric.buildActivity(PoiTypeActivity.class, poiIntent()).setup().get();

        assertEquals("老街面馆", activity.getTitle().toString());
        assertEquals("老街面馆", ((TextView) activity.findViewById(R.id.textView1)).getText().toString());
        assertEquals("长安街1号", ((TextView) activity.findViewById(R.id.textView2)).getText().toString());
        Button next = activity.findViewById(R.id.button11);
        TextView price = activity.findViewById(R.id.textView4);
        // Before any type is chosen, the normal price 12.5 shows and next is disabled.
        assertFalse(next.isEnabled());
        assertEquals("12.5元", price.getText().toString());

        // button15 shows the not-found price (300, shown as 3.0) and is enough to enable next.
        activity.findViewById(R.id.button15).performClick();
        assertEquals("3.0元", price.getText().toString());
        assertTrue(activity.findViewById(R.id.button15).isSelected());
        assertTrue(next.isEnabled());

        // button18 switches back to the normal price and deselects button15, so only one type is
        // selected at a time.
        activity.findViewById(R.id.button18).performClick();
        assertEquals("12.5元", price.getText().toString());
        assertTrue(activity.findViewById(R.id.button18).isSelected());
        assertFalse(activity.findViewById(R.id.button15).isSelected());

        // button14 clears button18's selection and disables next again.
        activity.findViewById(R.id.button14).performClick();
        assertFalse(activity.findViewById(R.id.button18).isSelected());
        assertFalse(next.isEnabled());
    }

    /** A tap as a finger gives it: a disabled button takes no click. */
    private static void tap(View view) {
        // A down and an up at (1, 1) go through the view's own touch handling, which posts the
        // click on the up. Idling the looper then runs that posted click.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void nextGoesOnToThePointsTakePhotoPageOfTheType() {
        PoiTypeActivity activity = Robolectric.buildActivity(PoiTypeActivity.class, poiIntent()).setup().get();
        Button next = activity.findViewById(R.id.button11);
        // Tapping next with no type chosen starts nothing.
        tap(next);
        assertFalse(next.isEnabled());
        assertNull(shadowOf(activity).getNextStartedActivity());

        tap(activity.findViewById(R.id.button18));
        tap(next);
        // With button18 chosen, next starts StepsActivity and finishes the type step.
        Intent flow = shadowOf(activity).getNextStartedActivity();
        assertEquals(StepsActivity.class.getName(), flow.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        StepsActivity steps = Robolectric.buildActivity(StepsActivity.class, flow).setup().get();
        // The idle lets the fragment transaction run, so TakePhotoIn is in the container. The
        // POI's id 7 and name reach StepsActivity as poi and task.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(steps.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TakePhotoIn);
        assertEquals(7L, steps.getPoi().getId());
        assertEquals("老街面馆", steps.getTask().getPointName());
    }

    @Test
    public void theChoiceOutlivesRecreation() {
        ActivityController<PoiTypeActivity> controller =
                Robolectric.buildActivity(PoiTypeActivity.class, poiIntent()).setup();
        controller.get().findViewById(R.id.button15).performClick();

        // recreate() returns a new instance. The title, button15's selection, the enabled next and
        // the 3.0 price all come back on it.
        PoiTypeActivity activity = controller.recreate().get();
        assertEquals("老街面馆", activity.getTitle().toString());
        assertTrue(activity.findViewById(R.id.button15).isSelected());
        assertTrue(activity.findViewById(R.id.button11).isEnabled());
        assertEquals("3.0元", ((TextView) activity.findViewById(R.id.textView4)).getText().toString());
    }
}
