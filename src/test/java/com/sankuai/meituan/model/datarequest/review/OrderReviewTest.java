/*
 * Parses OrderReview from JSON with the app's shared Gson and checks that the numeric fields
 * wantmore and showtips become boolean flags only when they equal 1.
 */
package com.sankuai.meituan.model.datarequest.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.sankuai.meituan.pai.util.GsonProvider;

import org.junit.Test;

public class OrderReviewTest {

    @Test
    public void onlyAOneInWantmoreAndShowtipsSetsTheirFlags() {
        Gson gson = GsonProvider.getInstance().get();
        // wantmore 1 and showtips 0: the first flag is set and the second is not; the subfeed keys
        // become the details map.
        OrderReview wants = gson.fromJson(
                "{\"orderid\":9,\"wantmore\":1,\"showtips\":0,\"subfeed\":{\"taste\":{}},\"poiinfo\":{}}",
                OrderReview.class);
        // wantmore 2 is not 1, so more() is false, while showtips 1 turns the first-time flag on.
        OrderReview points = gson.fromJson("{\"orderid\":9,\"wantmore\":2,\"showtips\":1}", OrderReview.class);

        assertEquals(9L, wants.getOrderId());
        // The subfeed object's key taste appears in getDetails even though its value is empty.
        assertTrue(wants.getDetails().containsKey("taste"));
        assertTrue(wants.more());
        assertFalse(wants.isGetPointForTheFirstTime());
        assertFalse(points.more());
        assertTrue(points.isGetPointForTheFirstTime());
    }
}
