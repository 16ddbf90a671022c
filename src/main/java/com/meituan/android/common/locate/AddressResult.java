package com.meituan.android.common.locate;

/**
 * The address of a fix, as the address loaders give it to the screens.
 */
public class AddressResult {
}
