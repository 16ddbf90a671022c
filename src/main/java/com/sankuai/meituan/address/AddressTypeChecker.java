package com.sankuai.meituan.address;

/**
 * The kinds of PTAddressInfo.addressType: a full address (0, the default), a point given by its
 * coordinates alone, or an area.
 */
public final class AddressTypeChecker {

    public static final int TYPE_ADDRESS = 0;
    public static final int TYPE_COORDINATE = 1;
    public static final int TYPE_AREA = 2;

    private AddressTypeChecker() {
    }

    /** An address of this type is its coordinates alone, with no text. */
    public static boolean isCoordinateOnlyType(int addressType) {
        return addressType == TYPE_COORDINATE;
    }

    /** An address of this type is an area, told by its area id. */
    public static boolean isAreaType(int addressType) {
        return addressType == TYPE_AREA;
    }
}
