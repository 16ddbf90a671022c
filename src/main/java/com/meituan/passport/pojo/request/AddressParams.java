package com.meituan.passport.pojo.request;

import com.meituan.passport.clickaction.Param;

import java.util.Map;

public class AddressParams extends BaseParams {
    public Param<String> name;
    public Param<String> phone;
    public Param<Long> province;
    public Param<Long> city;
    public Param<Long> district;
    public Param<String> address;
    public Param<String> zipCode;
    public Param<Boolean> defaultAddress;
    public Param<Long> addressId;

    /**
     * addressId and defaultAddress are optional, so this check leaves them out.
     */
    private boolean isComplete() {
        return name != null && phone != null && province != null && city != null &&
                district != null && address != null && zipCode != null;
    }

    @Override
    protected void fillMap(Map<String, Object> params) {
        // Every required Param is dereferenced without a null check, so this relies on isComplete
        // holding. addressId is never put in this map.
        addParam(params, "name", name.getValue());
        addParam(params, "phone", phone.getValue());
        addParam(params, "province", province.getValue());
        addParam(params, "city", city.getValue());
        addParam(params, "district", district.getValue());
        addParam(params, "address", address.getValue());
        addParam(params, "zipCode", zipCode.getValue());
        if (defaultAddress != null) {
            addParam(params, "defaultAddress", defaultAddress.getValue());
        }
    }

    @Override
    public boolean isValid() {
        return super.isValid() && isComplete();
    }

    @Override
    protected void validateFields() {
        // Required fields are always validated. The optional ones are validated only when present.
        super.validateFields();
        name.validate();
        phone.validate();
        province.validate();
        city.validate();
        district.validate();
        address.validate();
        zipCode.validate();
        if (addressId != null) {
            addressId.validate();
        }
        if (defaultAddress != null) {
            defaultAddress.validate();
        }
    }
}
