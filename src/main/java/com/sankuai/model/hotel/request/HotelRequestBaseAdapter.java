/*
 * Adds the same three hooks as HotelRequestBase, but on top of RequestBaseAdapter: the hotel
 * DaoSession cast, MD5-of-URI cache keys and the hotel request factory singleton.
 */
package com.sankuai.model.hotel.request;

import com.sankuai.model.RequestBaseAdapter;
import com.sankuai.model.RequestFactory;
import com.sankuai.model.hotel.HotelRequestFactory;
import com.sankuai.model.hotel.dao.DaoSession;

import roboguice.util.Strings;

public abstract class HotelRequestBaseAdapter<T> extends RequestBaseAdapter<T> {

    public HotelRequestBaseAdapter() {
        super();
    }

    protected DaoSession getDaoSession() {
        // Throws ClassCastException if the inherited session is not the hotel DaoSession.
        return (DaoSession) super.daoSession;
    }

    protected String makeKey(String uri) {
        return Strings.md5(uri);
    }


    @Override
    protected RequestFactory createRequestFactory() {
        return HotelRequestFactory.getInstance();
    }


}
