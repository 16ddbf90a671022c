/*
 * Feeds CollectorGpsReportInfoCache, which keeps one collectorGpsInfo that every dealGpsNmea and
 * dealGpsSatellites call updates in place, so the checks depend on the order of the calls. Later
 * sentences overwrite dilution values, while too-short sentences or zero counts leave the earlier
 * values standing. A second test checks Utils.getCellType against the airplane-mode setting.
 */
package com.meituan.mars.android.collector.provider;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.telephony.gsm.GsmCellLocation;

import com.meituan.mars.android.collector.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CollectorGpsReportInfoCacheTest {

    /**
     * Wraps a raw NMEA sentence in a GpsInfo; nmea is the only field set, since it is all the NMEA
     * path is given here.
     */
    private static GpsInfo nmea(String sentence) {
        GpsInfo info = new GpsInfo();
        info.nmea = sentence;
        return info;
    }

    @Test
    public void dopsAndFixStatusComeFromNmeaSentencesAndAreClamped() {
        CollectorGpsReportInfoCache cache = new CollectorGpsReportInfoCache();
        cache.dealGpsNmea(nmea("$GPGGA,121730,3955.2114,N,11614.7417,E,1,07,1.5,95.2,M,-9.3,M,,*56"));
        assertEquals(1.5, cache.collectorGpsInfo.hdop, 1e-9);
        assertEquals(1, cache.collectorGpsInfo.gpsStatus);

        cache.dealGpsNmea(nmea("$GPGSA,A,3,29,31,08,27,10,16,05,21,26,,,,120,0.2,1.8*39"));
        // The sentence carries a position dilution of 120 and a horizontal one of 0.2, so the test
        // expects them held to the bounds 99.9 and 0.5.
        assertEquals(99.9, cache.collectorGpsInfo.pdop, 1e-9);
        assertEquals(0.5, cache.collectorGpsInfo.hdop, 1e-9);
        assertEquals(1.8, cache.collectorGpsInfo.vdop, 1e-9); // the checksum after '*' is not read

        // a sentence too short keeps what was read before; zero counts keep the last counts
        cache.dealGpsNmea(nmea("$GPGGA,121730,3955.2114"));
        // This GSA sentence stops short of the full set of dilution fields, and the test expects
        // it to change nothing, so hdop keeps the 0.5 read before.
        cache.dealGpsNmea(nmea("$GPGSA,A,3,29,31,08,27,10,16,05,21,26,,,,2.6,1.9"));
        assertEquals(0.5, cache.collectorGpsInfo.hdop, 1e-9);
        GpsInfo satellites = new GpsInfo();
        satellites.view = 9;
        satellites.available = 6;
        cache.dealGpsSatellites(satellites);
        // An empty GpsInfo has zero view and available counts, which the cache ignores, so the 9
        // and 6 from the call before remain.
        cache.dealGpsSatellites(new GpsInfo());
        assertEquals(9, cache.collectorGpsInfo.satelliteNum);
        assertEquals(6, cache.collectorGpsInfo.usedInFixNum);
    }

    @Test
    public void theCellTypeIsNoneInFlightMode() {
        Context context = RuntimeEnvironment.getApplication();
        GsmCellLocation gsm = new GsmCellLocation();
        // A GSM cell location maps to type 1 and no location to 9; once airplane mode is set, even
        // the GSM location gives 9.
        assertEquals(1, Utils.getCellType(gsm, context));
        assertEquals(9, Utils.getCellType(null, context));
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        assertEquals(9, Utils.getCellType(gsm, context));
    }
}
