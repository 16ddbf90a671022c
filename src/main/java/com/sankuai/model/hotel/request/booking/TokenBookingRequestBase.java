/*
 * A signed booking request whose error handling first lets the user-locked adapter inspect the
 * error element, then passes the same element to the inherited error conversion.
 */
package com.sankuai.model.hotel.request.booking;

import com.google.gson.JsonElement;
import com.sankuai.model.userlocked.UserLockedAdapter;
import com.sankuai.model.userlocked.UserLockedAdapter.ApiType;

public abstract class TokenBookingRequestBase<T> extends BookingRequestBase<T> {

    private final UserLockedAdapter userLockedAdapter = new UserLockedAdapter(ApiType.GENERAL);

    @Override
    protected void convertErrorElement(JsonElement element) {
        userLockedAdapter.handleUserLockedError(element);
        super.convertErrorElement(element);
    }

}
