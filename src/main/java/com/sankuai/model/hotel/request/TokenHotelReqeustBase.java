/*
 * Base for hotel requests that pass each error element to a UserLockedAdapter for the general API
 * type before the inherited error handling.
 */
package com.sankuai.model.hotel.request;

import com.google.gson.JsonElement;
import com.sankuai.model.userlocked.UserLockedAdapter;
import com.sankuai.model.userlocked.UserLockedAdapter.ApiType;

public abstract class TokenHotelReqeustBase<T> extends HotelRequestBase<T> {

    private final UserLockedAdapter userLockedAdapter = new UserLockedAdapter(ApiType.GENERAL);

    @Override
    protected void convertErrorElement(JsonElement json) {
        // The adapter runs first, so it sees the error even when super.convertErrorElement throws.
        userLockedAdapter.handleUserLockedError(json);
        super.convertErrorElement(json);
    }
}
