/*
 * Runs Robolectric tests of the new-point search screen against a local ApiServer. Before each
 * test the server's base URL is swapped into MApiServiceConfig and a user is logged in through
 * UserCenter; afterwards the URL is reset. Each test builds the search activity, types a keyword
 * and polls with waitFor until the result list and bottom bar settle. It then follows the intents
 * the screen starts: to the result map, the tips screen, the photo page and the type step. Started
 * intents are consumed from a queue in order, so the helpers skip past unrelated ones, and the
 * tips screen's answer is fed back by hand with receiveResult.
 */
package com.sankuai.meituan.pai.street;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meituan.passport.UserCenter;
import com.meituan.passport.pojo.User;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apiserver.ApiServer;
import com.sankuai.meituan.pai.network.api.model.Category;
import com.sankuai.meituan.pai.network.api.model.StreetPoi;
import com.sankuai.meituan.pai.network.api.model.TaskPoi;
import com.sankuai.meituan.pai.steps.PoiTypeActivity;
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** The home map's new-point search: the points around from the API server stand-in, a point's task, a new point. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.street.newpoi.start")
public class NewPoiSearchActivityTest {

    /**
     * A fresh server is started for every test; the failure test stops it early so that the
     * screen's requests fail.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        MApiServiceConfig.setBaseUrl(server.baseUrl());
        User user = new User();
        user.id = 4711L;
        user.token = "token";
        // A user is logged in before any activity is built; the id 4711 and the token are not
        // checked anywhere else in these tests.
        UserCenter.getInstance(RuntimeEnvironment.getApplication()).loginSuccess(user, 200);
    }

    @After
    public void tearDown() {
        // The base URL is cleared before the server stops, so a later test in the same process
        // does not reach a closed server through a leftover URL.
        MApiServiceConfig.setBaseUrl(null);
        server.stop();
    }

    /**
     * Polls the condition up to 1500 times. Each round advances the paused main looper by 100 ms
     * of virtual time and sleeps 20 ms of real time so that background network threads can
     * deliver. It returns silently when the limit runs out, so the caller's following assertions
     * are what catch a timeout.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /**
     * Finds the RecyclerView among the direct children of the result container and measures and
     * lays it out at 1080 by 1920, so that findViewHolderForAdapterPosition has laid-out rows to
     * return. It returns null when no child is a RecyclerView.
     */
    private static RecyclerView rows(NewPoiSearchActivity activity) {
        ViewGroup list = (ViewGroup) activity.findViewById(R.id.list_search_result);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof RecyclerView) {
                RecyclerView rows = (RecyclerView) list.getChildAt(i);
                rows.measure(0, 0);
                rows.layout(0, 0, 1080, 1920);
                return rows;
            }
        }
        return null;
    }

    /**
     * Types the keyword into the search box and waits until the adapter holds exactly count rows
     * and the bottom bar is visible. Both conditions must hold; if the count never matches,
     * waitFor times out quietly and the activity is returned anyway.
     */
    private static NewPoiSearchActivity searchFor(final String keyword, final int count) throws Exception {
        final NewPoiSearchActivity activity = Robolectric.buildActivity(NewPoiSearchActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit_search)).setText(keyword);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView.Adapter adapter = rows(activity).getAdapter();
                return adapter.getItemCount() == count && activity.findViewById(R.id.layout_bottom_bar).getVisibility() == View.VISIBLE;
            }
        });
        return activity;
    }

    /**
     * Drains the started-activity queue until it meets an intent for the given class.
     * getNextStartedActivity removes each intent it returns, so intents for other screens are
     * dropped on the way, and a second call for the same class only finds a later start. It
     * returns null if nothing matches.
     */
    private static Intent nextStarted(Activity activity, Class<?> screen) {
        for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null; next = shadowOf(activity).getNextStartedActivity()) {
            if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    /** Taps 新增 (the map's 新建) and waits for the question whether the point is a Cafe. */
    private static AlertDialog askedIfCafe(Activity activity) throws Exception {
        activity.findViewById(R.id.button_new).performClick();
        // Waiting for the latest showing AlertDialog with exactly this message keeps an earlier or
        // unrelated dialog from satisfying the wait.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                        && "这家门店是“Cafe”吗？".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void aSearchedPointOpensItsTaskAndTheMapShowsIt() throws Exception {
        // The keyword "Leaf" must yield exactly one row, Green Leaf Cafe.
        NewPoiSearchActivity activity = searchFor("Leaf", 1);
        assertEquals(1, rows(activity).getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.new_poi_top_tips_search_around),
                ((android.widget.TextView) activity.findViewById(R.id.text_top_tips)).getText().toString());
        // Once results have arrived, the map menu item is enabled; the failure test below checks
        // that it stays disabled when loading fails.
        assertTrue(activity.getToolbar().getMenu().findItem(R.id.action_list).isEnabled());

        // The map item hands the page on to the map, where the point has its marker.
        activity.getToolbar().getMenu().performIdentifierAction(R.id.action_list, 0);
        // The map receives the points through the param_poi_list extra, and the map activity is
        // then built from that same intent.
        Intent map = nextStarted(activity, NewPoiSearchResultMapActivity.class);
        List<StreetPoi> handed = map.getParcelableArrayListExtra("param_poi_list");
        assertEquals("Green Leaf Cafe", handed.get(0).getPointName());
        final NewPoiSearchResultMapActivity mapScreen = Robolectric.buildActivity(NewPoiSearchResultMapActivity.class, map).setup().get();
        final MapView mapView = (MapView) mapScreen.findViewById(R.id.map_view);
        final List<TaskPoi> points = new ArrayList<TaskPoi>();
        // Markers can appear over several looper rounds, so each poll adds any new TaskPoi objects
        // from the on-screen markers until at least one has been collected.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Marker marker : mapView.getMap().getMapScreenMarkers()) {
                    if (marker.getObject() instanceof TaskPoi && !points.contains(marker.getObject())) {
                        points.add((TaskPoi) marker.getObject());
                    }
                }
                return !points.isEmpty();
            }
        });
        assertEquals("Green Leaf Cafe", points.get(0).getPointName());

        // The map's 新建 asks whether "Leaf" is a Cafe; confirmed, the Cafe goes on to the photos.
        askedIfCafe(mapScreen).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the dialog click's work before the map screen's started intents are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Returning RESULT_OK for the tips request counts as confirming the notes, after which the
        // map screen starts the photo page with the Cafe category, whose type id is 101.
        shadowOf(mapScreen).receiveResult(nextStarted(mapScreen, FirstTakePhotoTipsActivity.class), Activity.RESULT_OK, null);
        Category category = nextStarted(mapScreen, NewPoiTakePhotoActivity.class).getParcelableExtra("param_category");
        assertEquals(101L, category.getTypeId());

        // The row of a point with a task opens its type step, and the search closes.
        rows(activity).findViewHolderForAdapterPosition(0).itemView.performClick();
        // The row's click starts the type step with the point as a TaskPoi extra; casting it to
        // StreetPoi exposes the task id 7001 set by the server.
        Intent task = nextStarted(activity, PoiTypeActivity.class);
        TaskPoi poi = task.getParcelableExtra("extra_poi");
        assertEquals("Green Leaf Cafe", poi.getPointName());
        assertEquals(7001, ((StreetPoi) poi).getTaskId());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNewPointShowsTheTipsOnceThenGoesOnWithItsCategory() throws Exception {
        // "Food" is expected to give no rows, so this waits for an empty list with the bottom bar
        // shown.
        final NewPoiSearchActivity activity = searchFor("Food", 0);

        // The first new point opens the shooting notes; their "got it" goes on to the photos.
        activity.findViewById(R.id.button_new).performClick();
        // Waits until the new button is enabled again before the started intents are read.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.button_new).isEnabled();
            }
        });
        Intent tips = nextStarted(activity, FirstTakePhotoTipsActivity.class);
        assertNotNull(tips);
        // receiveResult delivers RESULT_OK to the search activity as the answer to the tips
        // request.
        shadowOf(activity).receiveResult(tips, Activity.RESULT_OK, null);
        Intent photos = nextStarted(activity, NewPoiTakePhotoActivity.class);
        // The typed keyword becomes the new point's name.
        assertEquals("Food", photos.getStringExtra("param_name"));
        // One category of that name: it is the new point's category.
        Category category = photos.getParcelableExtra("param_category");
        assertEquals("Food", category.getName());
        assertEquals(100L, category.getTypeId());
        // The flag is read with a default of true, so false proves that the screen stored that the
        // tips have been shown.
        assertFalse(activity.getSharedPreferences("first_take_photo", Context.MODE_PRIVATE)
                .getBoolean("first_take_photo_new", true));

        // After that, a new point goes straight to the photos; a name of no category is asked
        // about the first of the categories to pick from, and confirmed goes on with it.
        ((EditText) activity.findViewById(R.id.edit_search)).setText("Nowhere Shop");
        // Only the bottom bar is awaited here, because the number of rows for this name is not
        // checked.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.layout_bottom_bar).getVisibility() == View.VISIBLE;
            }
        });
        askedIfCafe(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A one-element array lets the anonymous Callable hand the intent out, and
        // peekNextStartedActivity leaves it in the queue. Because the tips have already been
        // shown, the very first started screen must be the photo page.
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(activity).peekNextStartedActivity();
                return next[0] != null;
            }
        });
        assertEquals(NewPoiTakePhotoActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("Cafe", ((Category) next[0].getParcelableExtra("param_category")).getName());
    }

    @Test
    public void aConfirmedGuessIsThePhotographedPointsCategoryAndNoClearsTheName() throws Exception {
        // The photo page's helper starts a second ApiServer; the finally block stops it and clears
        // venus.upload.url whatever the outcome.
        ApiServer photos = TakePhotoPagesTest.prepare();
        try {
            NewPoiSearchActivity activity = searchFor("Moon Noodle House", 0);
            EditText name = (EditText) activity.findViewById(R.id.edit_search);
            askedIfCafe(activity).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Answering no to the Cafe question empties the name field.
            assertEquals("", name.getText().toString());

            // Retyping the name raises the question again, and this time it is confirmed.
            name.setText("Moon Noodle House");
            askedIfCafe(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Robolectric gives each test a fresh application, so the stored tips flag is unset
            // here and the tips screen comes up again.
            shadowOf(activity).receiveResult(nextStarted(activity, FirstTakePhotoTipsActivity.class), Activity.RESULT_OK, null);
            NewPoiTakePhotoActivity page = Robolectric.buildActivity(NewPoiTakePhotoActivity.class,
                    nextStarted(activity, NewPoiTakePhotoActivity.class)).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            page.findViewById(R.id.rl_category).performClick();
            // Opens the category chooser and picks the first entry of its list dialog.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            for (int slot : new int[] {R.id.tp_pointname, R.id.tp_phone, R.id.tp_address}) {
                // Each of the three slots gets a photo through the shared helper, which is what
                // the following check expects before submit is enabled.
                TakePhotoPagesTest.shoot(page, slot);
            }
            assertTrue(page.findViewById(R.id.btnSubmit).isEnabled());
            page.findViewById(R.id.btnSubmit).performClick();
            // Confirms the submit dialog; the method reference then serves as the Callable that
            // waitFor polls until the page finishes.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(page::isFinishing);
            assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
            // the stand-in keeps the point with the Cafe's id
            JsonObject point = photos.records("rawpois").get(0).getAsJsonObject();
            // The server keeps the received point as a record whose poiinfo field is itself a JSON
            // string, so it is parsed a second time to read the type id, 101, which is the Cafe's.
            assertEquals(101, new JsonParser().parse(point.get("poiinfo").getAsString()).getAsJsonObject().get("typeId").getAsInt());
        } finally {
            System.clearProperty("venus.upload.url");
            photos.stop();
        }
    }

    @Test
    public void aFailedLoadShowsTheErrorViewAndNoMap() throws Exception {
        // With the server stopped before the activity is built, the first load fails; the reload
        // button's parent is the error view that must become visible.
        server.stop();
        final NewPoiSearchActivity activity = Robolectric.buildActivity(NewPoiSearchActivity.class).setup().get();
        final View reload = activity.findViewById(R.id.button_reload);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((View) reload.getParent()).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.VISIBLE, ((View) reload.getParent()).getVisibility());
        // With nothing loaded, the map menu item stays disabled.
        assertFalse(activity.getToolbar().getMenu().findItem(R.id.action_list).isEnabled());
    }
}
