package com.sankuai.meituan.pai.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dianping.nvnetwork.NVGlobal;
import com.sankuai.meituan.android.knb.KNBWebManager;
import com.sankuai.meituan.mapsdk.maps.MapsInitializer;
import com.sankuai.meituan.pai.webknb.PaiJSBPerformer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The program's start: the Application named in the manifest, built and created as a phone would. */
/*
 * The started program registers process-wide singletons (passport hooks, code log, metrics). An
 * instrumented package of its own, which holds no classes, gives it a Robolectric sandbox apart
 * from the library tests that set up those singletons themselves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.start")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaiApplicationTest {

    @Test
    public void onCreateJoinsTheLibrariesInTheMainProcess() {
        PaiApplication app = (PaiApplication) RuntimeEnvironment.getApplication();
        assertSame(app, PaiApplication.getInstance());
        assertNotNull(PaiApplication.topAdView);
        assertNotNull(PaiApplication.getDaoSession());
        assertTrue(KNBWebManager.getJsbPerformer() instanceof PaiJSBPerformer);
        assertEquals(1, MapsInitializer.getMapType());
    }

    @Test
    public void followsTheActivityOnTopAndTheForeground() {
        PaiApplication app = (PaiApplication) RuntimeEnvironment.getApplication();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertSame(controller.get(), app.currentActivity);
        assertFalse(NVGlobal.isBackgroundMode());

        controller.pause().stop();
        assertTrue(NVGlobal.isBackgroundMode());
        // The shared top view never stays in a paused screen.
        assertEquals(null, PaiApplication.topAdView.getParent());
    }
}
