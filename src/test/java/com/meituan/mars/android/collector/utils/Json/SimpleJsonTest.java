/*
 * Checks SimpleJson, which writes an object's public fields to a JSON string and reads such a
 * string back into a new instance of a given class, including lists of nested objects and int
 * arrays. Unknown keys, nested ones too, are expected to be skipped, and text cut off in the
 * middle of a value is expected to give null rather than an exception.
 */
package com.meituan.mars.android.collector.utils.Json;

import static org.junit.Assert.assertArrayEquals;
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
     * Public fields and the implicit no-argument constructor are what fromJson has to fill.
     */
    public static class Cell {
        public int lac;
        public String name;
    }

    public static class Report {
        public long time;
        public double lat;
        public boolean gps;
        public String note;
        public List<Cell> cells;
        /**
         * Together the fields cover a long, a double, a boolean, a string, a list of objects and a
         * primitive array.
         */
        public int[] rssi;
    }

    @Test
    public void aReportReadsBackAsItWasWritten() {
        Report report = new Report();
        // A value above the int range checks that a long is kept whole.
        report.time = 1700000000123L;
        report.lat = 39.9;
        report.gps = true;
        // Quotes, a newline and a non-ASCII letter check that escaping in toJson and unescaping in
        // fromJson match.
        report.note = "a \"quoted\" line\n\u00e9";
        Cell cell = new Cell();
        cell.lac = 4113;
        cell.name = "north";
        report.cells = Arrays.asList(cell);
        report.rssi = new int[]{-70, -85};
        SimpleJson json = new SimpleJson();

        Report back = json.fromJson(json.toJson(report), Report.class);

        assertEquals(report.time, back.time);
        assertEquals(report.lat, back.lat, 0);
        assertEquals(true, back.gps);
        assertEquals(report.note, back.note);
        assertEquals(4113, back.cells.get(0).lac);
        assertEquals("north", back.cells.get(0).name);
        assertArrayEquals(report.rssi, back.rssi);
    }

    @Test
    public void unknownKeysAreSkippedAndBrokenInputGivesNothing() {
        SimpleJson json = new SimpleJson();
        // The unknown key holds an object with an array of mixed values, so the reader must step
        // over two levels of nesting before it reaches lac.
        Cell cell = json.fromJson("{\"extra\":{\"a\":[1,{\"b\":2}]},\"lac\":7}", Cell.class);
        assertEquals(7, cell.lac);

        assertNull(json.fromJson("{\"lac\":", Cell.class));
    }
}
