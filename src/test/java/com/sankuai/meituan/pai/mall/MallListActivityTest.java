/*
 * Checks MallListActivity against a local ApiServer. With location permissions granted and GPS
 * enabled, a simulated fix makes the list fill with malls, nearest first. Tapping a mall while
 * signed out starts LoginActivity; after a UserCenter sign-in, the same tap starts MallActivity
 * with the tapped MallPoi. ServerConfig.serverHost is static, so setup points it at the local
 * server and teardown restores BASE_URL for later tests.
 */
package com.sankuai.meituan.pai.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.meituan.passport.UserCenter;
import com.meituan.passport.pojo.User;
import com.sankuai.meituan.pai.apiserver.ApiServer;
import com.sankuai.meituan.pai.login.LoginActivity;
import com.sankuai.meituan.pai.mall.store.MallActivity;
import com.sankuai.meituan.pai.model.ServerConfig;
import com.sankuai.meituan.pai.model.datarequest.mall.model.MallPoi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


/** The malls around, nearest first, from the API server stand-in; a mall opens when signed in. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.mall.list")
public class MallListActivityTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        ServerConfig.serverHost = server.baseUrl();
    }

    @After
    public void tearDown() {
        ServerConfig.serverHost = ServerConfig.BASE_URL;
        server.stop();
    }

    @Test
    public void theMallsShowNearestFirstAndATapOpensTheLoginOrTheMall() throws Exception {
        // Permissions and the enabled GPS provider are set before the activity is built, since the
        // activity is created after them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MallListActivity activity = Robolectric.buildActivity(MallListActivity.class).setup().get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        // Gives the fix both current wall-clock and elapsed-realtime stamps.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(fix);
        ListView list = null;
        // Polls up to 500 times with 20 ms sleeps, about 10 seconds. A round counts only data
        // rows, subtracting header and footer views from the adapter count, and stops once at
        // least two malls are listed.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            list = (ListView) activity.findViewById(android.R.id.list);
            if (list != null && list.getAdapter() != null
                    && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() >= 2) {
                break;
            }
            Thread.sleep(20);
        }
        ListAdapter adapter = list.getAdapter();
        // Headers come first in the adapter, so the first mall sits at the index equal to the
        // header count.
        int first = list.getHeaderViewsCount();
        // The two names fix the order: Sunrise Mall must be nearer to the fix at 39.9, 116.4 than
        // Riverside Plaza.
        assertEquals("Sunrise Mall", ((MallPoi) adapter.getItem(first)).getPointName());
        assertEquals("Riverside Plaza", ((MallPoi) adapter.getItem(first + 1)).getPointName());

        // While signed out, tapping the first mall must start LoginActivity.
        list.performItemClick(null, first, 0);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        User user = new User();
        user.id = 4711L;
        user.token = "token";
        // Signing in through UserCenter is enough for the next tap on the same row to open the
        // mall.
        UserCenter.getInstance(activity).loginSuccess(user, 200);
        list.performItemClick(null, first, 0);
        Intent mall = shadowOf(activity).getNextStartedActivity();
        assertEquals(MallActivity.class.getName(), mall.getComponent().getClassName());
        // The started MallActivity carries the tapped MallPoi under "extra_poi"; its id 6001
        // identifies the first mall.
        assertEquals(6001L, ((MallPoi) mall.getSerializableExtra("extra_poi")).getPoiId());
    }
}
