/*
 * Answers favorite questions from the local database only: it builds no network request and no
 * data URI, and it never treats local data as valid. getListIds loads every Favorite row and keeps
 * the non-null hotel ids, which isHotelCollected searches. getCount counts all rows, including any
 * with a null hotel id.
 */
package com.sankuai.model.hotel.request.favorite;

import android.net.Uri;

import com.sankuai.model.hotel.dao.Favorite;
import com.sankuai.model.hotel.dao.Hotel;
import com.sankuai.model.hotel.request.HotelRequestBase;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * 收藏判断的request,判断是否收藏
 */

public class AboutHotelFavoriteRequest extends HotelRequestBase<Hotel> {

    @Override
    public HttpUriRequest getHttpUriRequest() {
        return null;
    }

    @Override
    public Uri getDataUri() {
        return null;
    }

    @Override
    public boolean isLocalValid() {
        return false;
    }

    @Override
    protected Hotel local() {
        return null;
    }

    @Override
    protected void store(Hotel data) {

    }

    protected List<Long> getListIds(){
        List<Favorite> favorites = getDaoSession().getFavoriteDao().loadAll();
        List<Long> list=new ArrayList<Long>();
        for(Favorite favorite :favorites){
            if (null != favorite && null != favorite.getHotelId()) {
                list.add(favorite.getHotelId());
            }
        }
        return list;
    }

    public boolean isHotelCollected(Long hotelId) {
        // Null ids are filtered out of the list, so a null argument yields false.
        return getListIds().contains(hotelId);
    }

    public int getCount() {
        return getDaoSession().getFavoriteDao().loadAll().size();
    }
}
