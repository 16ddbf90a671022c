/*
 * Request parameters for creating or editing an address, each value wrapped in a Param. isValid
 * adds a completeness check to the base check, validateFields validates every field that is
 * present, and fillMap writes seven required values plus the optional default flag into the
 * request map. addressId never enters the map; AddAddressService reads it to choose between adding
 * and editing.
 */
package com.meituan.passport.pojo.request;

import com.meituan.passport.clickaction.Param;

import java.util.Map;

public class AddressParams extends BaseParams {
    public Param<String> name;
    public Param<String> phoneNumber;
    public Param<Long> province;
    public Param<Long> city;
    public Param<Long> district;
    public Param<String> address;
    public Param<String> zipCode;
    public Param<Boolean> isDefault;
    public Param<Long> addressId;

    /**
     * addressId and isDefault are optional, so this check leaves them out.
     */
    private boolean isComplete() {
        return name != null && phoneNumber != null && province != null && city != null &&
                district != null && address != null && zipCode != null;
    }

    @Override
    protected void fillMap(Map<String, Object> params) {
        // Each required field is dereferenced without a null check, so any missing one throws
        // NullPointerException here.
        addParam(params, "name", name.getValue());
        // The map key is "phone", not the field name phoneNumber.
        addParam(params, "phone", phoneNumber.getValue());
        addParam(params, "province", province.getValue());
        addParam(params, "city", city.getValue());
        addParam(params, "district", district.getValue());
        addParam(params, "address", address.getValue());
        addParam(params, "zipCode", zipCode.getValue());
        // The "defaultAddress" key is written only when isDefault is set, so an unset flag is left
        // out of the request.
        if (isDefault != null) {
            addParam(params, "defaultAddress", isDefault.getValue());
        }
    }

    @Override
    public boolean isValid() {
        // Short-circuits: the completeness check runs only when the base validity check passes.
        return super.isValid() && isComplete();
    }

    @Override
    protected void validateFields() {
        super.validateFields();
        // Required fields are again used directly, so validateFields also relies on every required
        // field being set.
        name.validate();
        phoneNumber.validate();
        province.validate();
        city.validate();
        district.validate();
        address.validate();
        zipCode.validate();
        // The optional fields are validated only when present.
        if (addressId != null) {
            addressId.validate();
        }
        if (isDefault != null) {
            isDefault.validate();
        }
    }
}
