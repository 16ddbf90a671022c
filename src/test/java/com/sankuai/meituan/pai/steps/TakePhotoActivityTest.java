/*
 * Opens TakePhotoActivity with a type under "PARAM_TYPE" and a TaskPoi under "PARAM_POI", then
 * checks which page the screen places under the tag "mFragment". Each test points
 * MApiServiceConfig at a fresh local ApiServer in setUp, and tearDown resets the URL and stops the
 * server, so the component request for a task is answered locally. For types 1 and 2 the tests
 * wait through TakePhotoNeighborTest.await rather than a single idle, because the outcome follows
 * the server's answer.
 */
package com.sankuai.meituan.pai.steps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apiserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The take-photo screen: for an indoor or outdoor store it first loads the task's photo components
 * (through the API server stand-in), then shows the page of its type.
 */
@RunWith(RobolectricTestRunner.class)
public class TakePhotoActivityTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        MApiServiceConfig.setBaseUrl(server.baseUrl());
    }

    @After
    public void tearDown() {
        // Setting the base URL back to null keeps later tests from sending requests to a server
        // that the next line stops.
        MApiServiceConfig.setBaseUrl(null);
        server.stop();
    }

    /**
     * The poi is built from JSON through TakePhotoNeighborTest.poi, so only id and pointName are
     * set. The id decides which task the local server answers for.
     */
    private static TakePhotoActivity open(int type, long poiId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TakePhotoActivity.class);
        intent.putExtra("PARAM_TYPE", type);
        intent.putExtra("PARAM_POI", TakePhotoNeighborTest.poi("{\"id\":" + poiId + ",\"pointName\":\"Green Leaf Cafe\"}"));
        return Robolectric.buildActivity(TakePhotoActivity.class, intent).setup().get();
    }

    private static Fragment page(TakePhotoActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("mFragment");
    }

    @Test
    public void anIndoorStoresPageComesWithTheTasksComponents() throws Exception {
        // Type 1 with poi 5001 expects an indoor page whose ARG_COMPONENTS list holds two
        // components, the count the local server gives back for that task.
        final TakePhotoActivity activity = open(1, 5001);
        assertEquals("Green Leaf Cafe", activity.getToolbar().getTitle().toString());
        TakePhotoNeighborTest.await(() -> page(activity) != null);
        assertTrue(page(activity) instanceof TakePhotoIn);
        assertEquals(2, page(activity).getArguments().getParcelableArrayList("ARG_COMPONENTS").size());
    }

    @Test
    public void aTaskWithoutComponentsShowsNoPageWhileTheNotFoundPageNeedsNone() throws Exception {
        // Poi 9999 with type 2 gets an answer without components, after which no page is added at
        // all.
        TakePhotoActivity unknown = open(2, 9999);
        // The loading spinner goes when the answer is in.
        TakePhotoNeighborTest.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(page(unknown));

        TakePhotoActivity notFound = open(3, 5001);
        // Type 3 is checked after one idle with no wait on the network, unlike the two types
        // above.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page(notFound) instanceof TakePhotoNotFound);
        // The default help, the store check guide, stays on its menu.
        assertEquals(1, notFound.getToolbar().getMenu().size());
        // With the not-found page shown, back finishes the screen directly.
        notFound.onBackPressed();
        assertTrue(notFound.isFinishing());
    }
}
