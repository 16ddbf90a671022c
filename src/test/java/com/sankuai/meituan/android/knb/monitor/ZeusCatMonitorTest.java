/*
 * Tests that a page report reaches the monitor's batch endpoint. The endpoint is pointed at a
 * local loopback server through a system property. A proxy environment answers `getUnionid` with
 * "device-7" and returns "" from every other method. After `init`, a GA event and a page-view
 * report are made, `flush` sends them, and the request's URI and body are checked. `tearDown`
 * clears the property and resets the shared HTTP monitor service so the next test starts clean.
 */
package com.sankuai.meituan.android.knb.monitor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dianping.testing.LoopbackServer;
import com.sankuai.meituan.android.knb.KNBWebManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.net.URLDecoder;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "com.sankuai.meituan.android.knb") // KNBWebManager and the monitor are process singletons
public class ZeusCatMonitorTest {

    @After
    public void tearDown() {
        System.clearProperty("cat.commandbatch.url");
        HttpApiMonitorService.reset();
    }

    @Test
    public void aPagesLoadTimeGoesToTheContainersMonitor() throws Exception {
        try (LoopbackServer server = new LoopbackServer()) {
            // Must be set before the monitor is built and flushed, so that the batch goes to this
            // server.
            System.setProperty("cat.commandbatch.url", server.url("/commandbatch?"));
            Application app = RuntimeEnvironment.getApplication();
            KNBWebManager.IEnvironment environment = (KNBWebManager.IEnvironment) Proxy.newProxyInstance(
                    getClass().getClassLoader(), new Class<?>[]{KNBWebManager.IEnvironment.class},
                    (proxy, method, args) -> method.getName().equals("getUnionid") ? "device-7" : "");
            // The environment is handed to `init` so the union id from the proxy ends up in the
            // request URI.
            KNBWebManager.init(app, null, null, null, "key", 124, environment);

            ZeusCatMonitor monitor = new ZeusCatMonitor(app);
            // This GA event carries "category", and the assertion at the end shows that text never
            // reaches this endpoint.
            monitor.reportGa(app, "tag", "category", 1, "ignored");
            monitor.reportPv(5000L, "https://page.example/shop", 120, 30, 2, 80, 400, 1);
            // Sends what has been batched at once, so `take` has a body to return.
            HttpApiMonitorService.getInstance(app).flush();

            byte[] body = server.take();
            assertNotNull(body);
            assertTrue(server.lastUri, server.lastUri.contains("unionId=device-7"));
            String content = URLDecoder.decode(new String(body, "UTF-8"), "UTF-8");
            assertTrue(content, content.contains("https%3A%2F%2Fpage.example%2Fshop"));
            assertTrue(content, !content.contains("category"));
        }
    }
}
