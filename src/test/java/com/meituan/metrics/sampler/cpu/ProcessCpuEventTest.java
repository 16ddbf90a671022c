/*
 * Checks the JSON that a ProcessCpuEvent built for one process name produces after two samples.
 */
package com.meituan.metrics.sampler.cpu;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A process's cpu event reports one metric, its average, with the process named in its details. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProcessCpuEventTest {

    @Test
    public void reportsTheAverageUnderTheProcessName() throws Exception {
        ProcessCpuEvent event = new ProcessCpuEvent("com.example:push");
        event.addSample(10);
        event.addSample(40);
        JSONObject metric = event.toJson().getJSONArray("metrics").getJSONObject(0);
        assertEquals(1, event.toJson().getJSONArray("metrics").length());
        assertEquals("mobile.process.cpu", metric.getString("type"));
        // The average of 10 and 40 is (10 + 40) / 2 = 25, written as 25 with no fractional part.
        assertEquals("25", metric.getString("value"));
        assertEquals("com.example:push", metric.getJSONObject("details").getString("processName"));
    }
}
