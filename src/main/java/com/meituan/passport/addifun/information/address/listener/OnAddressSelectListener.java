package com.meituan.passport.addifun.information.address.listener;

import com.meituan.passport.pojo.Address;

/**
 * Told of the address picked: a row of the address list, or the region chosen in the picker.
 */
public interface OnAddressSelectListener {
    void onAddressSelect(Address address);
}
