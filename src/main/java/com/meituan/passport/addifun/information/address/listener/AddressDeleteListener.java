/*
 * Callbacks from the address list UI for deleting one address and for switching edit mode.
 */
package com.meituan.passport.addifun.information.address.listener;

public interface AddressDeleteListener {

    void deleteAddress(long addressId);

    void onEditStateChanged(boolean isEditing);

}
