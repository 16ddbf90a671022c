/*
 * Drives StepsActivity through Robolectric, starting from a launch that carries a ShowPoi under
 * "extra_poi" and ending at the page the chosen type leads to. Every test begins with
 * controller(), which builds and resumes the screen and drains the main looper. choose() clicks a
 * type button and then button11, and reads the fragment in R.id.container. answerStreet() clicks
 * Button01 in the action bar's custom view and answers the latest dialog. The street and building
 * tests check which intent is started and that the screen finishes with RESULT_OK. The last test
 * recreates the screen and checks that the point and task survive and that the first step is not
 * added twice.
 */
package com.sankuai.meituan.pai.steps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.poi.ShowPoi;
import com.sankuai.meituan.pai.street.StreetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The step flow of a listed point: its type first, then that type's photo page, whose bar asks
 * whether to shoot a new street point instead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.steps.flow")
public class StepsActivityTest {

    /**
     * Builds one resumed StepsActivity. Idling the main looper afterwards runs the work the screen
     * posted while starting, so that work is done before a test checks anything.
     */
    private static ActivityController<StepsActivity> controller() {
        // The first test reads back price 800 and not-found price 200 through getPrice and
        // getNotfoundPrice. The recreation test expects id 7001 to survive.
        ShowPoi poi = new ShowPoi("Green Leaf Cafe", "12 Garden Road", 800, 200);
        poi.setId(7001L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StepsActivity.class).putExtra("extra_poi", poi);
        ActivityController<StepsActivity> controller = Robolectric.buildActivity(StepsActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static StepsActivity start() {
        return controller().get();
    }

    /** The type's button, then next: the page that the host shows for it. */
    private static Fragment choose(StepsActivity activity, int typeButton) {
        // The type is picked first and button11 is pressed second. The idle lets the fragment
        // transaction they start run before R.id.container is read.
        activity.findViewById(typeButton).performClick();
        activity.findViewById(R.id.button11).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The bar's button, then the dialog's answer. */
    private static void answerStreet(StepsActivity activity, int answer) {
        // Button01 is looked up in the action bar's custom view, not in the content. The click
        // must show a dialog, because the next line takes the latest AlertDialog and clicks the
        // button for the given answer.
        activity.getSupportActionBar().getCustomView().findViewById(R.id.Button01).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(answer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aStreetTypeShowsItsPhotosAndTheBarOpensTheStreetShooting() {
        StepsActivity activity = start();
        assertEquals("Green Leaf Cafe", ((TextView) activity.findViewById(R.id.textView1)).getText().toString());
        assertEquals("Green Leaf Cafe", activity.getTask().getPointName());
        assertEquals(Integer.valueOf(800), activity.getTask().getPrice());
        assertEquals(Integer.valueOf(200), activity.getTask().getNotfoundPrice());

        assertTrue(choose(activity, R.id.button19) instanceof TakePhotoOut);
        answerStreet(activity, DialogInterface.BUTTON_POSITIVE);
        Intent street = shadowOf(activity).getNextStartedActivity();
        assertEquals(StreetActivity.class.getName(), street.getComponent().getClassName());
        // The action is compared with entry 1 of R.array.pai_array as the resources hold it, so
        // the check follows any change to that string.
        assertEquals(activity.getResources().getStringArray(R.array.pai_array)[1], street.getAction());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aBuildingTypeShowsItsPhotosAndGoingOnWithTheStoresClosesTheFlow() {
        StepsActivity activity = start();
        assertTrue(choose(activity, R.id.button18) instanceof TakePhotoIn);
        // A negative answer starts nothing, yet the screen still sets RESULT_OK and finishes, as
        // it does after a positive answer.
        answerStreet(activity, DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theNotFoundTypeShowsTheNotFoundPage() {
        StepsActivity activity = start();
        // Button15 is the third type this class covers; only the kind of page is checked here.
        assertTrue(choose(activity, R.id.button15) instanceof TakePhotoNotFound);
    }

    @Test
    public void aRecreatedFlowKeepsItsPointAndTaskAndAddsNoSecondFirstStep() {
        // recreate() destroys the screen and rebuilds it with its saved instance state. Counting
        // StepOne fragments catches a rebuild that adds a new first step on top of the one the
        // fragment manager restores.
        ActivityController<StepsActivity> controller = controller();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        StepsActivity activity = controller.get();
        assertEquals(7001L, activity.getPoi().getId());
        assertEquals("Green Leaf Cafe", activity.getTask().getPointName());
        int steps = 0;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            steps += fragment instanceof StepOne ? 1 : 0;
        }
        assertEquals(1, steps);
    }
}
