/*
 * Ties generic requests to the hotel data layer. Subclasses get the session cast to the hotel
 * DaoSession, cache keys made as the MD5 of a URI, and the hotel request factory singleton.
 */
package com.sankuai.model.hotel.request;

import com.sankuai.model.RequestBase;
import com.sankuai.model.RequestFactory;
import com.sankuai.model.hotel.HotelRequestFactory;
import com.sankuai.model.hotel.dao.DaoSession;

import roboguice.util.Strings;

public abstract class HotelRequestBase<T> extends RequestBase<T> {

    public HotelRequestBase() {
        super();
    }

    protected DaoSession getDaoSession() {
        // The cast assumes the inherited session is the hotel DaoSession; any other session type
        // fails with ClassCastException.
        return (DaoSession) super.daoSession;
    }

    /**
     * Equal URI strings give equal keys, so the key depends only on the exact URI text.
     */
    protected String makeKey(String uri) {
        return Strings.md5(uri);
    }


    @Override
    protected RequestFactory createRequestFactory() {
        return HotelRequestFactory.getInstance();
    }

}
