package com.dianping.picassocontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.dianping.picassocontroller.debug.PicassoDebugHelper;
import com.dianping.picassocontroller.jse.SingletonJSEngine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PicassoBindDebuggerActivityTest {

    @After
    public void tearDown() {
        PicassoDebugHelper.debugName = null;
    }

    @Test
    public void theDebuggersAddressFromTheLinkIsBoundAndTheEngineStartsAfresh() {
        Application app = RuntimeEnvironment.getApplication();
        // The engine is taken before launch so identity can be compared afterwards.
        SingletonJSEngine before = SingletonJSEngine.getInstance(app);
        Intent link = new Intent(app, PicassoBindDebuggerActivity.class)
                .setData(Uri.parse("picassodebug://bind?ip=debug-host.local"));

        PicassoBindDebuggerActivity screen =
                Robolectric.buildActivity(PicassoBindDebuggerActivity.class, link).setup().get();

        assertEquals("debug-host.local", PicassoDebugHelper.debugName);
        // assertNotSame compares identity: the engine must be a new object, not merely an equal
        // one.
        assertNotSame(before, SingletonJSEngine.getInstance(app));
        assertTrue(screen.isFinishing());
    }
}
