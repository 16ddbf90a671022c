/*
 * Round-trips one collector record through CollectorDataTran. A JSON array holding the record and
 * a builder carrying one Bluetooth beacon are turned into bytes by jsonToBytes, then read back by
 * the static bytesToJson. The test expects the record's own fields, and the beacon placed under a
 * bles array, to come back unchanged.
 */
package com.meituan.mars.android.collector.provider;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CollectorDataTranTest {

    @Test
    public void aRecordWithoutCellsAndWithABeaconReadsBackAsWritten() throws Exception {
        // The cell and Wi-Fi arrays are present but empty, so the encoder must handle a record
        // with no towers.
        JSONObject record = new JSONObject().put("ver", 4).put("cgi", new JSONArray())
                .put("wifi", new JSONArray()).put("brand", "Pixel");
        CollectorAbsBluetooth.CollectorBeacon beacon = new CollectorAbsBluetooth.CollectorBeacon();
        beacon.major = 10;
        beacon.minor = 20;
        CollectorDataBuilder builder = new CollectorDataBuilder();
        // The beacon reaches the output only through the builder, not through the JSON record, so
        // the bles array checked below comes from here.
        builder.bles = Collections.<CollectorAbsBluetooth>singletonList(beacon);

        byte[] bytes = new CollectorDataTran().jsonToBytes(new JSONArray().put(record), builder);
        JSONObject read = CollectorDataTran.bytesToJson(bytes).getJSONObject(0);

        assertEquals("Pixel", read.optString("brand"));
        JSONObject readBeacon = read.getJSONArray("bles").getJSONObject(0);
        assertEquals(10, readBeacon.getInt("major"));
        assertEquals(20, readBeacon.getInt("minor"));
    }
}
