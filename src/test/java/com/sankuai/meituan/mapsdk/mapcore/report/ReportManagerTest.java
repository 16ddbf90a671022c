/*
 * Sets a listener on the ReportManager singleton, reports an InfoReport that carries a logan
 * entry, and checks both the line written to Logan and the JSON handed to the listener, including
 * an ocean field that was never set.
 */
package com.sankuai.meituan.mapsdk.mapcore.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dianping.networklog.Logan;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // PaiApplication is not in the build yet
public class ReportManagerTest {

    @Test
    public void aReportIsLoggedAndHandedToTheListenerAsJson() throws JSONException {
        // A one-slot array lets the anonymous listener store the JSON it receives.
        final String[] json = new String[1];
        ReportManager.getInstance().setListener(new IReportListener() {
            @Override
            public void onReport(String reportJson) {
                json[0] = reportJson;
            }
        });
        InfoReport report = new InfoReport();
        report.logan = new InfoReportLogan("camera", "moved to 31.2,121.4");

        ReportManager.getInstance().report(report);

        // The expected line starts with a 3, then the map tag and the report's tag in brackets,
        // then the message.
        assertTrue(Logan.lines().contains("3 [map][camera]moved to 31.2,121.4"));
        // The logan field is itself a JSON string, so it is parsed a second time.
        JSONObject logan = new JSONObject(new JSONObject(json[0]).getString("logan"));
        assertEquals("camera", logan.getString("tag"));
        // With no ocean part set, the listener still gets an ocean key holding an empty string.
        assertEquals("", new JSONObject(json[0]).getString("ocean"));
    }
}
