/*
 * Runs the switch-config fetch against a LoopbackServer whose gzip-compressed reply each test
 * sets. Each test points the config URL property at the server and calls LogReportSwitcher.init.
 * It then starts HttpsUtils.requestConfig with a callback and waits on a latch until that callback
 * runs. Afterwards it checks the switches, the sampling rates and what FileUtils stored. tearDown
 * saves an empty config to MemoryUtils and closes the server, so one test's switches do not carry
 * into the next.
 */
package com.dianping.logreportswitcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dianping.logreportswitcher.utils.FileUtils;
import com.dianping.logreportswitcher.utils.HttpsUtils;
import com.dianping.logreportswitcher.utils.MemoryUtils;
import com.dianping.monitor.metric.MetricSamplingConfig;
import com.dianping.testing.LoopbackServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
/*
 * The switcher's config request is process-wide state that other tests start through
 * LogReportSwitcher.init; an instrumented package of its own (it holds no classes) gives this test
 * a sandbox without a request of theirs still in flight.
 */
@Config(application = Application.class, instrumentedPackages = "com.dianping.logreportswitcher.isolated")
public class LogReportSwitcherTest {
    private LoopbackServer server;
    /** The library holds a waiting callback weakly: the test keeps its own alive. */
    private IHertzCfgGetCallBack heard;
    /**
     * Enabled parameter with fixed union and app ids, passed to init and to the request.
     */
    private final IInitParameter parameter = new IInitParameter() {
        public String getUnionId() { return "union"; }
        public boolean isEnabled() { return true; }
        public String getAppId() { return "124"; }
    };

    @Before
    public void setUp() throws Exception {
        server = new LoopbackServer();
        // Set before init and the request, so the fetch goes to this server.
        System.setProperty("logreportswitcher.config.url", server.url("/config?"));
    }

    @After
    public void tearDown() {
        MemoryUtils.getInstance().saveConfig("{}");
        server.close();
    }

    @Test
    public void fetchedConfigSwitchesLogTypesAndIsKept() throws Exception {
        // The config turns crash off and carries a hertz array and one sample entry; the server
        // sends these already-compressed bytes as they are.
        server.response = FileUtils.gzip(("{\"crash\":false,\"hertz\":[{\"a\":1}],"
                + "\"sample\":[{\"id\":\"pv\",\"sample\":0.5}]}").getBytes("UTF-8"));
        final String[] hertz = new String[1];
        // The callback runs on another thread, so the test waits up to 30 seconds on this latch.
        final CountDownLatch answered = new CountDownLatch(1);
        LogReportSwitcher.getInstance().init(RuntimeEnvironment.getApplication(), parameter);
        heard = config -> {
            hertz[0] = config;
            answered.countDown();
        };
        HttpsUtils.requestConfig(parameter, heard);
        assertTrue(answered.await(30, TimeUnit.SECONDS));

        // The callback receives the hertz member as its own JSON text.
        assertEquals("[{\"a\":1}]", hertz[0]);
        assertFalse(LogReportSwitcher.getInstance().isEnabled("crash"));
        assertTrue("a type the config leaves out is on", LogReportSwitcher.getInstance().isEnabled("anr"));
        assertEquals("[{\"id\":\"pv\",\"sample\":0.5}]", LogReportSwitcher.getInstance().getMetricSampleConfig());
        assertTrue(LogReportSwitcher.getInstance().isDebug());
        // loadConfig reads the sample entries the switcher kept; the rate 0.5 should come back as
        // 500 (0.5 × 1000), and the lookup for "PV" should match id "pv".
        MetricSamplingConfig.getInstance().loadConfig();
        assertEquals("rates are kept in thousandths, ids in any case", 500, MetricSamplingConfig.getInstance().getSampleRate("PV"));
        // An id with no entry gives -1.
        assertEquals(-1, MetricSamplingConfig.getInstance().getSampleRate("other"));
        assertTrue(FileUtils.getString(Constant.SWITCHER_CONFIG_KEY).contains("\"crash\":false"));
    }

    @Test
    public void badConfigIsNotStoredAndCallbacksGetNull() throws Exception {
        // The body inflates to text that is not JSON.
        server.response = FileUtils.gzip("not json".getBytes("UTF-8"));
        LogReportSwitcher.getInstance().init(RuntimeEnvironment.getApplication(), null);
        final CountDownLatch answered = new CountDownLatch(1);
        // The marker starts non-null, so a null after the wait proves the callback ran and was
        // handed null.
        final String[] result = {"unset"};
        heard = config -> {
            result[0] = config;
            answered.countDown();
        };
        HttpsUtils.requestConfig(parameter, heard);
        assertTrue(answered.await(30, TimeUnit.SECONDS));
        assertNull(result[0]);
        // Nothing is stored under the switcher key, and the switches keep their defaults: crash
        // on, debug off.
        assertNull(FileUtils.getString(Constant.SWITCHER_CONFIG_KEY));
        assertTrue(LogReportSwitcher.getInstance().isEnabled("crash"));
        assertFalse(LogReportSwitcher.getInstance().isDebug());
    }
}
