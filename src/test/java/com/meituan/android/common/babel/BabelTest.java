/*
 * Initializes Babel with a fixed BabelConfig and attaches an MQC observer for the "page_load"
 * type. It then sends one MQC report of that type and one download result through
 * DownloadBabelReport. The observer should see only the MQC report, with its details map turned
 * into JSON text. Both reports are appended as JSON lines to Babel.LOGS_FILE in the app's files
 * directory, carrying config values such as the app version and uuid.
 */
package com.meituan.android.common.babel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.meituan.android.downloadmanager.util.DownloadBabelReport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // PaiApplication is not in the build yet
public class BabelTest {

    @Test
    public void reportsAreQueuedWithTheHostValuesAndReachTheObserverOfTheirType() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // as the app's metrics task sets it up
        Babel.init(app, new BabelConfig() {
            @Override
            public String getAppVersion() {
                return "9.4";
            }

            @Override
            public String getToken() {
                return "app-token";
            }

            @Override
            public String getApkHash() {
                return "";
            }

            @Override
            public String getUuid() {
                return "0123456789ABCDEF0123456789ABCDEF";
            }

            @Override
            public String getBuildVersion() {
                return "94";
            }
        });
        final List<Map<String, Object>> seen = new ArrayList<>();
        MQC.attach("page_load", new Observer() {
            @Override
            public void notify(Map<String, Object> log) {
                seen.add(log);
            }
        });

        // Channel "perf", type "page_load", tag "home", value 120.0 and a details map, then "pai"
        // and null; the observer receives tag, value and details from this call.
        MQC.report("perf", "page_load", "home", 120.0, Collections.<String, Object>singletonMap("step", 1), "pai", null);
        // This report has another type, so the page_load observer does not receive it; its last
        // argument ends up as optional.reportType in its log line.
        DownloadBabelReport.reportDownloadResult("https://example.invalid/a.zip", 1, "ok", "patch");

        assertEquals(1, seen.size());
        assertEquals("home", seen.get(0).get("tag"));
        assertEquals(120.0, seen.get(0).get("value"));
        // The details map is delivered as its JSON text, not as the map itself.
        assertEquals("{\"step\":1}", seen.get(0).get("details"));

        List<String> lines = Files.readAllLines(new File(app.getFilesDir(), Babel.LOGS_FILE).toPath(), StandardCharsets.UTF_8);
        // The two reports are the last two lines, in the order sent; earlier lines can belong to
        // other reports in the same file.
        JSONObject report = new JSONObject(lines.get(lines.size() - 2));
        JSONObject download = new JSONObject(lines.get(lines.size() - 1));
        assertEquals("perf", report.getString("reportChannel"));
        assertEquals("9.4", report.getString("appVersion"));
        assertEquals("0123456789ABCDEF0123456789ABCDEF", download.getString("uuid"));
        assertEquals("patch", download.getJSONObject("optional").getString("reportType"));
        assertTrue(download.has("tag"));
    }
}
