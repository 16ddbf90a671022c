/*
 * Checks the app's RoboGuice injector. A real screen of the app must get its views injected. Named
 * SharedPreferences must bind to their own files. DaoSession must come back as one shared
 * instance, while CellWifiLocator is built anew on each request. The second test reads everything
 * from the base application injector.
 */
package com.sankuai.meituan.pai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Button;

import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.name.Names;
import com.sankuai.meituan.pai.base.userprotocol.UserProtocolActivity;
import com.sankuai.meituan.pai.common.location.CellWifiLocator;
import com.sankuai.meituan.pai.model.dao.DaoSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import roboguice.RoboGuice;

/** The program's injector, built by RoboGuice from the app's roboguice_modules (see PaiApplicationTest). */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.start")
public class GuiceModuleTest {

    @Test
    public void aScreenOfTheAppGetsItsViewsInjected() {
        // setup drives the activity through creation, so injection has run before the view is
        // looked up.
        UserProtocolActivity activity = Robolectric.buildActivity(UserProtocolActivity.class).setup().get();
        Button agree = activity.findViewById(R.id.button);
        // Filled through the @InjectView field: disabled until the page has loaded.
        assertEquals(activity.getString(R.string.user_protocol_agree), agree.getText().toString());
        // The button starts disabled.
        assertFalse(agree.isEnabled());
    }

    @Test
    public void namedPreferencesReadTheirOwnFilesAndSingletonsStayOne() {
        Application app = RuntimeEnvironment.getApplication();
        // The same injector the application itself builds, taken from RoboGuice.
        Injector injector = RoboGuice.getBaseApplicationInjector(app);
        // Both files get the same key with different values; commit writes synchronously, so the
        // injected instances below read them.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("k", "settings").commit();
        app.getSharedPreferences("status", Context.MODE_PRIVATE).edit().putString("k", "status").commit();

        // The name setting is bound to the file settings, and status to the file status, so each
        // read returns its own file's value.
        assertEquals("settings", injector.getInstance(Key.get(SharedPreferences.class, Names.named("setting"))).getString("k", null));
        assertEquals("status", injector.getInstance(Key.get(SharedPreferences.class, Names.named("status"))).getString("k", null));

        DaoSession session = injector.getInstance(DaoSession.class);
        // The injected session already has its database opened.
        assertNotNull(session.getDatabase());
        // A second request returns the same session, so it is bound as a single instance.
        assertSame(session, injector.getInstance(DaoSession.class));
        // Unscoped: a new locator each time.
        assertNotSame(injector.getInstance(CellWifiLocator.class), injector.getInstance(CellWifiLocator.class));
    }
}
