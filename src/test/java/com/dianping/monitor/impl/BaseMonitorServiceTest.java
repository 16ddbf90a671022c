/*
 * Checks that BaseMonitorService holds its records while the union id is empty, then sends them in
 * one batch to a LoopbackServer once an id is present. The anonymous subclass reads the id from a
 * one-element array, so the test can change it between the two flush calls. The server captures
 * the request URI and body for the assertions.
 */
package com.dianping.monitor.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dianping.testing.LoopbackServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.URLDecoder;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // PaiApplication is not in the build yet
public class BaseMonitorServiceTest {

    @Test
    public void recordsWaitForTheUnionIdThenGoOutAsOneBatch() throws Exception {
        try (LoopbackServer server = new LoopbackServer()) {
            System.setProperty("cat.commandbatch.url", server.url("/commandbatch?"));
            // Empty at first, so the first flush is expected to send nothing.
            final String[] unionId = {""};
            BaseMonitorService monitor = new BaseMonitorService(RuntimeEnvironment.getApplication(), 124) {
                @Override
                protected String getUnionid() {
                    return unionId[0];
                }
            };

            monitor.pv4(1000L, "https://api.example/poi/list?page=2", 1, 2, 200, 10, 20, 30, "10.0.0.1", "x=1");
            monitor.pv3(2000L, "dropped", 1, 2, 200, 10, 20, 30, null, 0);
            monitor.flush();
            unionId[0] = "device-1";
            monitor.pv(3000L, "api/ping", 1, 2, -1, 0, 0, 5);
            // The second flush, now with the id set, is expected to carry the held records in a
            // single request.
            monitor.flush();

            byte[] body = server.take();
            assertNotNull(body);
            assertTrue(server.lastUri, server.lastUri.endsWith("/commandbatch?v=4&p=124&unionId=device-1"));
            // The body is a form field named content that holds URL-encoded, newline-separated
            // lines; the prefix is cut off before decoding.
            String content = URLDecoder.decode(new String(body, "UTF-8").substring("content=".length()), "UTF-8");
            String[] lines = content.split("\n");
            assertEquals("the zero-rate record is sampled out", 2, lines.length);
            assertEquals("1000\t1\t2\t200\thttps%3A%2F%2Fapi.example%2Fpoi%2Flist%3Fpage%3D2\t30\t1\t10\t20\t0\t10.0.0.1\t\tx=1", lines[0]);
            assertTrue(lines[1].startsWith("3000\t1\t2\t-1\tapi%2Fping\t5\t"));
            // getCommand drops the scheme and the query, leaving host and path.
            assertEquals("api.example/poi/list", monitor.getCommand("https://api.example/poi/list?page=2"));
        }
    }
}
