package com.sankuai.meituan.address;

/**
 * Where an address came from.
 */
public enum PTAddressSource {
    /** The user chose it. */
    SOURCE_TYPE_USER_CHOOSE
}
