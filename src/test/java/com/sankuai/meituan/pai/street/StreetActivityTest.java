/*
 * Exercises StreetActivity, whose container fragment moves from the search list
 * (StreetFragmentNewPoi) to the similar points (StreetFragmentSimilar) and to the photo page
 * (StreetFragmentTakePhoto). Before each activity is built, a fresh ApiServer is started,
 * MApiServiceConfig is pointed at it and a user is logged in; tearDown resets the URL and stops
 * the server. searchFor types a query and waits until the list holds the expected count and submit
 * is enabled. waitForShown waits until a given fragment class fills the container and is visible.
 * The tests cover opening a point's steps, the new-point path with and without similar points,
 * back-key handling, saving a new point, and a failed search.
 */
package com.sankuai.meituan.pai.street;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.meituan.passport.UserCenter;
import com.meituan.passport.pojo.User;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apiserver.ApiServer;
import com.sankuai.meituan.pai.poi.ShowPoi;
import com.sankuai.meituan.pai.steps.StepsActivity;
import com.sankuai.meituan.pai.steps.TakePhotoPagesTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The street host: the points of a typed name from the API server stand-in, a point opens its steps,
 * and a new point goes through the points like it to its photos.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.street.host")
public class StreetActivityTest {

    /**
     * A new server for each test, started in setUp and stopped in tearDown.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        MApiServiceConfig.setBaseUrl(server.baseUrl());
        User user = new User();
        user.id = 4711L;
        user.token = "token";
        UserCenter.getInstance(RuntimeEnvironment.getApplication()).loginSuccess(user, 200);
    }

    @After
    public void tearDown() {
        MApiServiceConfig.setBaseUrl(null);
        server.stop();
    }

    /**
     * Advances the main looper clock by 100 ms each round, so messages posted with a delay also
     * run. It tries up to 1500 times. It never fails on its own, so each caller asserts the
     * outcome afterwards.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /**
     * The fragment currently in R.id.container, which the page checks compare against.
     */
    private static Fragment shown(StreetActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The name typed into the list's search; waits until its points are listed and a new point may be submitted. */
    private static StreetFragmentNewPoi searchFor(final StreetActivity activity, String name, final int count) throws Exception {
        // The cast assumes the list is still the shown fragment when the search is typed.
        final StreetFragmentNewPoi list = (StreetFragmentNewPoi) shown(activity);
        ((SearchView) activity.findViewById(R.id.search)).setQuery(name, false);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both conditions are required because the test clicks submit next. With a count
                // of 0, an adapter must still be set; a null adapter keeps waiting.
                return list.getListAdapter() != null && list.getListAdapter().getCount() == count
                        && activity.findViewById(R.id.submit).isEnabled();
            }
        });
        return list;
    }

    private static void waitForShown(final StreetActivity activity, final Class<?> page) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // isVisible is checked as well as the class, so a fragment that is found but not
                // yet shown does not pass.
                return page.isInstance(shown(activity)) && shown(activity).isVisible();
            }
        });
    }

    @Test
    public void aListedPointOpensItsSteps() throws Exception {
        StreetActivity activity = Robolectric.buildActivity(StreetActivity.class).setup().get();
        // The server returns one point for this name, so the count label reads "1条".
        StreetFragmentNewPoi list = searchFor(activity, "Green Leaf Cafe", 1);
        assertEquals("1条", ((TextView) activity.findViewById(R.id.count)).getText().toString());

        ListView rows = list.getListView();
        // Position getHeaderViewsCount() is the first data row after any header views.
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        Intent steps = shadowOf(activity).getNextStartedActivity();
        assertEquals(StepsActivity.class.getName(), steps.getComponent().getClassName());
        // The point goes to StepsActivity as a Serializable ShowPoi under "extra_poi", with its
        // address read through getRemark. After the click the street activity is finishing.
        ShowPoi poi = (ShowPoi) steps.getSerializableExtra("extra_poi");
        assertEquals(7001L, poi.getId());
        assertEquals("Green Leaf Cafe", poi.getName());
        assertEquals("12 Garden Road", poi.getRemark());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNewPointWithSimilarOnesGoesOnToItsPhotosWhenConfirmed() throws Exception {
        StreetActivity activity = Robolectric.buildActivity(StreetActivity.class).setup().get();
        searchFor(activity, "Green Leaf Cafe", 1);
        activity.findViewById(R.id.submit).performClick();
        waitForShown(activity, StreetFragmentSimilar.class);
        // left_btn is polled until it is enabled, which happens once the similar points have
        // loaded.
        final Button same = (Button) activity.findViewById(R.id.left_btn);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return same.isEnabled();
            }
        });
        // The similar page shows the typed name in R.id.address and the count "1条" in num_text.
        assertEquals("Green Leaf Cafe", ((TextView) activity.findViewById(R.id.address)).getText().toString());
        assertEquals("1条", ((TextView) activity.findViewById(R.id.num_text)).getText().toString());

        same.performClick();
        waitForShown(activity, StreetFragmentTakePhoto.class);
        // The photo page gets the name and is_has_similar = true as fragment arguments.
        assertEquals("Green Leaf Cafe", shown(activity).getArguments().getString("name"));
        assertTrue(shown(activity).getArguments().getBoolean("is_has_similar"));
    }

    @Test
    public void aNewPointWithNoSimilarOnesSkipsThemAndBackReturnsToTheListThenCloses() throws Exception {
        StreetActivity activity = Robolectric.buildActivity(StreetActivity.class).setup().get();
        // "Nowhere Shop" gets zero results, so submit skips the similar page and goes straight to
        // the photos.
        searchFor(activity, "Nowhere Shop", 0);
        activity.findViewById(R.id.submit).performClick();
        waitForShown(activity, StreetFragmentTakePhoto.class);
        assertEquals("Nowhere Shop", shown(activity).getArguments().getString("name"));
        // The default of true for getBoolean means a false result proves the key was set to false,
        // not left out.
        assertEquals(false, shown(activity).getArguments().getBoolean("is_has_similar", true));

        // onKeyUp is called directly. The first back returns from the photos to the list, and the
        // second back finishes the activity.
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitForShown(activity, StreetFragmentNewPoi.class);
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOnTheSimilarPointsClosesTheFlow() throws Exception {
        StreetActivity activity = Robolectric.buildActivity(StreetActivity.class).setup().get();
        searchFor(activity, "Green Leaf Cafe", 1);
        activity.findViewById(R.id.submit).performClick();
        waitForShown(activity, StreetFragmentSimilar.class);
        // Back is sent as a down and up pair through dispatchKeyEvent. On the similar page one
        // back finishes the activity instead of returning to the list.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNewPointOfNoCategorysNameGetsOneToPickAndIsSaved() throws Exception {
        // The ApiServer from TakePhotoPagesTest.prepare is separate from the setUp server. The
        // finally block clears venus.upload.url and stops it, while tearDown still handles the
        // setUp server.
        ApiServer photos = TakePhotoPagesTest.prepare();
        try {
            StreetActivity activity = Robolectric.buildActivity(StreetActivity.class).setup().get();
            searchFor(activity, "Moon Noodle House", 0);
            activity.findViewById(R.id.submit).performClick();
            waitForShown(activity, StreetFragmentTakePhoto.class);
            // Picks the first category row, then shoots the three photos in the order that enables
            // the slots one after another.
            activity.findViewById(R.id.rl_category).performClick();
            shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
            for (int slot : new int[] {R.id.tp_pointname, R.id.tp_phone, R.id.tp_address}) {
                TakePhotoPagesTest.shoot(activity, slot);
            }
            // With a category and three photos, submit is enabled, but save is the button clicked.
            assertTrue(activity.findViewById(R.id.btnSubmit).isEnabled());
            activity.findViewById(R.id.btnSave).performClick();
            // This waitFor does not assert, so the assertEquals after it reports a timeout as a
            // failed check.
            waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        } finally {
            System.clearProperty("venus.upload.url");
            photos.stop();
        }
    }

    @Test
    public void aFailedSearchIsToldAndANewPointWaits() throws Exception {
        // Stopping the server before the activity is built makes the search request fail.
        server.stop();
        final StreetActivity activity = Robolectric.buildActivity(StreetActivity.class).setup().get();
        ((SearchView) activity.findViewById(R.id.search)).setQuery("Green Leaf Cafe", false);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        // The search's failure, as its request tells it (no message from the service: "search failed").
        assertEquals("search failed", ShadowToast.getTextOfLatestToast());
        // After the failure, submit stays disabled and the list never gets an adapter.
        assertFalse(activity.findViewById(R.id.submit).isEnabled());
        assertEquals(null, ((StreetFragmentNewPoi) shown(activity)).getListAdapter());
    }
}
