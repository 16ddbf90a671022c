/*
 * Checks PTAddressInfo.equals, whose matching rule depends on addressType, and isValidAddress,
 * which needs address text and coordinates away from zero.
 */
package com.sankuai.meituan.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PTAddressInfoTest {

    /**
     * Fills type, city id, text and coordinates; every other field, such as areaId, keeps its
     * default.
     */
    private static PTAddressInfo address(int type, long cityId, String text, double lat, double lng) {
        PTAddressInfo info = new PTAddressInfo();
        info.addressType = type;
        info.cityId = cityId;
        info.address = text;
        info.latitude = lat;
        info.longitude = lng;
        return info;
    }

    @Test
    public void addressesMatchByTheirTypesRule() {
        // a full address: same text, coordinates within 1e-6 degrees
        assertEquals(address(0, 1, "Road 1", 39.9000005, 116.3), address(0, 1, "Road 1", 39.9, 116.3));
        // Addresses 0.0000005 degrees apart are equal but 0.001 apart are not, so the tolerance
        // lies between the two. A different city breaks equality even with the same text and
        // place.
        assertNotEquals(address(0, 1, "Road 1", 39.901, 116.3), address(0, 1, "Road 1", 39.9, 116.3));
        assertNotEquals(address(0, 1, "Road 1", 39.9, 116.3), address(0, 2, "Road 1", 39.9, 116.3));
        // a point by its coordinates alone: the city is enough
        assertEquals(address(AddressTypeChecker.TYPE_COORDINATE, 1, "", 39.9, 116.3),
                address(AddressTypeChecker.TYPE_COORDINATE, 1, "", 30.0, 120.0));
        // an area: the area id, else text and coordinates
        PTAddressInfo area = address(AddressTypeChecker.TYPE_AREA, 1, "", 39.9, 116.3);
        // Its coordinates are far from area's, so only the matching area id, with the same city,
        // makes the two equal.
        PTAddressInfo sameArea = address(AddressTypeChecker.TYPE_AREA, 1, "", 30.0, 120.0);
        area.areaId = 7;
        sameArea.areaId = 7;
        assertEquals(area, sameArea);
        // Changing only the id to 8 breaks equality, though every other field is unchanged.
        sameArea.areaId = 8;
        assertNotEquals(area, sameArea);
    }

    @Test
    public void anAddressIsValidWithTextAndAPlaceOffZero() {
        assertTrue(address(0, 1, "Road 1", 39.9, 116.3).isValidAddress());
        assertFalse(address(0, 1, "", 39.9, 116.3).isValidAddress());
        // A latitude of 0.0000005 counts as zero, so an address with text but this latitude is
        // invalid.
        assertFalse(address(0, 1, "Road 1", 0.0000005, 116.3).isValidAddress());
        // toString renders JSON, and an address whose source was never set reports
        // SOURCE_TYPE_USER_CHOOSE.
        assertTrue(address(0, 1, "Road 1", 39.9, 116.3).toString().contains("\"sourceType\":\"SOURCE_TYPE_USER_CHOOSE\""));
    }
}
