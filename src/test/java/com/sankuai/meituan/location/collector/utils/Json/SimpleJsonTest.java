/*
 * Checks SimpleJson by writing an object to JSON and reading it back into the same class through
 * its public fields, including a nested list of objects, and checks that empty input, truncated
 * input and a null object all give null rather than throwing.
 */
package com.sankuai.meituan.location.collector.utils.Json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SimpleJsonTest {

    /**
     * Plain public-field classes used as the round-trip shapes; Scan nests a list of Wifi, so
     * reading back must rebuild the element type of the list.
     */
    public static class Wifi {
        public String bssid;
        public int level;
    }

    public static class Scan {
        public long time;
        public List<Wifi> wifis;
    }

    @Test
    public void aScanReadsBackAsItWasWritten() {
        Wifi wifi = new Wifi();
        wifi.bssid = "00:11:22:33:44:55";
        wifi.level = -61;
        Scan scan = new Scan();
        // This time is past the int range, so the round trip must keep long values whole.
        scan.time = 1700000000123L;
        scan.wifis = Arrays.asList(wifi);
        SimpleJson json = new SimpleJson();

        Scan back = json.fromJson(json.toJson(scan), Scan.class);

        assertEquals(scan.time, back.time);
        assertEquals("00:11:22:33:44:55", back.wifis.get(0).bssid);
        assertEquals(-61, back.wifis.get(0).level);
    }

    @Test
    public void emptyOrBrokenInputGivesNothing() {
        SimpleJson json = new SimpleJson();
        assertNull(json.fromJson("", Wifi.class));
        assertNull(json.fromJson("{\"level\":", Wifi.class));
        assertNull(json.toJson(null));
    }
}
