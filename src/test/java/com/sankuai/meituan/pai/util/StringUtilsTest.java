/*
 * Pins the StringUtils formatting helpers with worked values. Distances show in whole metres below
 * 1000 and in kilometres with one decimal from there on. Prices are formatted from fen or from
 * yuan, and empty prices read as zero. Coordinates scaled by 1E6 are turned back into degrees. Int
 * and string arrays become comma lists or ArrayLists, with null or empty input giving empty
 * results.
 */
package com.sankuai.meituan.pai.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The task screens' texts: "距您" distances, prices in fen or yuan, the 1E6 coordinates and the
 * group ids of the map's task requests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StringUtilsTest {

    @Test
    public void distancesSwitchToKilometresAtOneThousandMetres() {
        assertEquals("850m", StringUtils.getDis(850));
        // 999.9 still shows as 999m, so it is not rounded up into kilometres; 1260 becomes 1.26
        // and shows as 1.3km.
        assertEquals("999m", StringUtils.getDis(999.9f));
        assertEquals("1.0km", StringUtils.getDis(1000));
        assertEquals("1.3km", StringUtils.getDis(1260));
    }

    @Test
    public void intPricesAreFenAndEmptyPricesReadAsZero() {
        // An int 1250 is taken as fen and shows 12.5; the double 20.5 is already in yuan.
        // getFormatPriceTwo keeps two decimals for these values, so 150 fen is 1.50 and 0 is 0.00.
        assertEquals("12.5", StringUtils.getFormatPrice(1250));
        assertEquals("20.5", StringUtils.getFormatPrice(12.5 + 8));
        assertEquals("1.50", StringUtils.getFormatPriceTwo(150));
        assertEquals("0.00", StringUtils.getFormatPriceTwo(0));
        // Null and empty prices both read as 0; any other string is passed through unchanged.
        assertEquals("0", StringUtils.valueOfPrice(null));
        assertEquals("0", StringUtils.valueOfPrice(""));
        assertEquals("1.50", StringUtils.valueOfPrice("1.50"));
    }

    @Test
    public void coordinatesAndIdListsComeBackInTheFormTheMapAndRequestsTake() {
        // 39908700 divided by 1E6 is 39.9087; the long overload keeps the sign of a negative
        // longitude.
        assertEquals(39.9087, StringUtils.getLitude(39908700), 1e-9);
        assertEquals(-116.3974, StringUtils.getLitude(-116397400L), 1e-9);

        assertEquals("3,5,8", StringUtils.getGroupIds(new int[]{3, 5, 8}));
        assertEquals("", StringUtils.getGroupIds(new int[0]));
        // A null array gives the same empty string as an empty one, not an exception.
        assertEquals("", StringUtils.getGroupIds(null));

        ArrayList<String> list = StringUtils.getList(new String[]{"a", "b"});
        assertEquals(Arrays.asList("a", "b"), list);
        assertTrue(StringUtils.getList((String[]) null).isEmpty());
    }
}
