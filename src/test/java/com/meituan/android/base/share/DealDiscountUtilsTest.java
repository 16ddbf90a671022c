/*
 * Feeds parseDiscounts a JSON array of three discounts whose second entry lacks infourl and color.
 * Only the first is expected back, and the third entry, which comes after the incomplete one, is
 * not returned either. A missing festival becomes an empty string, and a null input gives an empty
 * list rather than null.
 */
package com.meituan.android.base.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sankuai.android.share.common.DealDiscount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DealDiscountUtilsTest {

    @Test
    public void parsingStopsAtTheFirstDiscountThatLacksARequiredField() {
        List<DealDiscount> discounts = DealDiscountUtils.parseDiscounts("["
                + "{\"tag\":\"off\",\"logo\":\"l.png\",\"longtitle\":\"10 off\",\"infourl\":\"u\",\"color\":\"#f00\"},"
                + "{\"tag\":\"gift\",\"logo\":\"g.png\",\"longtitle\":\"gift\"},"
                + "{\"tag\":\"late\",\"logo\":\"x\",\"longtitle\":\"x\",\"infourl\":\"x\"}]");
        assertEquals(1, discounts.size());
        assertEquals("10 off", discounts.get(0).longTitle);
        assertEquals("#f00", discounts.get(0).color);
        assertEquals("", discounts.get(0).festival);
        assertTrue(DealDiscountUtils.parseDiscounts(null).isEmpty());
    }
}
