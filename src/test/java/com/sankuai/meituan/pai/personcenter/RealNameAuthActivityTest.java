/*
 * Robolectric test that starts the real-name screen against a local ApiServer and checks the form
 * it builds for a user with no identification on record. setUp points MApiServiceConfig at the
 * server before each test, and tearDown clears the base URL before stopping the server. The title
 * is read at once, but the form's views are awaited because they appear only after the request
 * answers.
 */
package com.sankuai.meituan.pai.personcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apiserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

/** The real-name screen: it asks the API server for the user's identification and shows the form. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.personcenter.auth.start")
public class RealNameAuthActivityTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        MApiServiceConfig.setBaseUrl(server.baseUrl());
    }

    @After
    public void tearDown() {
        MApiServiceConfig.setBaseUrl(null);
        server.stop();
    }

    /**
     * Polls up to 3000 times, running the main-looper tasks already due and then sleeping 10 ms,
     * so a condition that never holds fails with an AssertionError after about 30 s of real time.
     * idle() does not move the looper clock, so delayed posts are not run.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    @Test
    public void aUserWithoutIdentificationGetsTheForm() throws Exception {
        final RealNameAuthActivity activity = Robolectric.buildActivity(RealNameAuthActivity.class).setup().get();
        assertEquals("实名认证", ((TextView) activity.findViewById(R.id.title_tv)).getText().toString());
        await(() -> activity.findViewById(R.id.real_name_submit) != null);
        assertEquals("为保证您的财产安全，请确保实名认证与银行卡持卡人为同一人",
                ((TextView) activity.findViewById(R.id.real_name_hint)).getText().toString());
        // Nothing typed, no photo: nothing to submit yet.
        assertFalse(activity.findViewById(R.id.real_name_submit).isEnabled());
    }
}
