/*
 * Fetches the user's favorite hotels with a GET carrying the user id and token, and caches them.
 * store records each hotel id in the Favorite table once, saves the Hotel rows, and stamps a
 * preference with the current time. isLocalValid treats the cache as fresh for 30 minutes after
 * that stamp. local rebuilds the list by loading each favorite's hotel from the Hotel table.
 */
package com.sankuai.model.hotel.request.favorite;

import android.net.Uri;
import android.util.Log;

import com.sankuai.model.Clock;
import com.sankuai.model.CollectionUtils;
import com.sankuai.model.hotel.SharedPreferencesUtils;
import com.sankuai.model.hotel.dao.Favorite;
import com.sankuai.model.hotel.dao.FavoriteDao;
import com.sankuai.model.hotel.dao.Hotel;
import com.sankuai.model.hotel.request.HotelRequestBase;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class HotelFavoriteListRequest extends HotelRequestBase<List<Hotel>> {

    private static final String TAG = "favorite";

    protected static final String FAVORITE_LIST = "/user/%d/favorites";

    private static final String PRENFERNCE_FAVORITE_LAST_MODIFY = "favorite_last_modified";

    /**
     * 1,800,000 ms, which is 30 minutes.
     */
    private static final long VALIDITY = 1800000;

    @Override
    public HttpUriRequest getHttpUriRequest() {
        return new HttpGet(getUrl());
    }

    private String getUrl() {
        Uri.Builder builder = Uri.parse(
                "http://booking-service.example/hotel/v2" + String.format(FAVORITE_LIST, accountProvider.getUserId()))
                .buildUpon();
        builder.appendQueryParameter("token", accountProvider.getToken());
        return builder.toString();
    }

    @Override
    public Uri getDataUri() {
        return null;
    }

    @Override
    public boolean isLocalValid() {
        // A missing stamp reads as 0, so the cache stays stale until store runs. A stamp at time t
        // keeps the cache valid through t + 1,799,999 ms.
        final long lastFavoriteModified = preferences.getLong(PRENFERNCE_FAVORITE_LAST_MODIFY, 0);
        final boolean localValid = Clock.currentTimeMillis() - lastFavoriteModified < VALIDITY;
        return localValid;
    }

    @Override
    protected List<Hotel> local() {
        List<Favorite> ids = getDaoSession().getFavoriteDao().loadAll();
        // Stays null when there are no favorites, so callers get null rather than an empty list.
        // Favorites whose hotel is not stored are skipped and logged.
        List<Hotel> hotelList = null;
        Hotel hotelInDb = null;
        if (!CollectionUtils.isEmpty(ids)) {
            hotelList = new ArrayList<Hotel>();
            for (Favorite favorite : ids) {
                hotelInDb = getDaoSession().getHotelDao().load(favorite.getHotelId());
                if (hotelInDb != null) {
                    hotelList.add(hotelInDb);
                } else {
                    Log.i(TAG, "there is no data in DealDao");
                }
            }
        }
        return hotelList;
    }

    @Override
    protected void store(List<Hotel> data) {
        if (!CollectionUtils.isEmpty(data)) {
            for (Hotel hotel : data) {
                Favorite favorite = new Favorite();
                favorite.setHotelId(hotel.getId());
                // A Favorite is inserted only when no row already has this hotel id, which keeps
                // one row per hotel.
                List<Favorite> result = getDaoSession().getFavoriteDao().queryBuilder()
                        .where(FavoriteDao.Properties.HotelId.eq(hotel.getId())).list();
                if (CollectionUtils.isEmpty(result)) {
                    getDaoSession().getFavoriteDao().insertOrReplaceInTx(favorite);
                }
            }
            // Hotel rows are inserted or replaced after their favorites are recorded.
            getDaoSession().getHotelDao().insertOrReplaceInTx(data);
        } else {
            Log.i(TAG, "no entities to store");
        }
        // The stamp is written even when data is empty, so an empty response also counts as fresh
        // for 30 minutes.
        SharedPreferencesUtils.apply(preferences.edit().putLong(PRENFERNCE_FAVORITE_LAST_MODIFY,
                Clock.currentTimeMillis()));
    }

}
