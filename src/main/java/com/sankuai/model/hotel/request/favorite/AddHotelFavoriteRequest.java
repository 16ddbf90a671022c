/*
 * Adds hotel ids to the user's favorites, both on the server and in the local Favorite table.
 * getHttpUriRequest builds a JSON body by hand, listing each id as a string, and puts the user id
 * and token in the URL. convert reads back "status" or turns an "error" object into an
 * HttpResponseException. execute calls the inherited execution only when a token exists and
 * returns true either way, while local rewrites the table so the new ids come first.
 */
package com.sankuai.model.hotel.request.favorite;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sankuai.model.DefaultRequestFactory;
import com.sankuai.model.RequestUtils;
import com.sankuai.model.hotel.dao.Favorite;
import com.sankuai.model.hotel.request.HotelRequestBaseAdapter;
import com.sankuai.model.notify.DataNotifier;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpUriRequest;

public class AddHotelFavoriteRequest extends HotelRequestBaseAdapter<Boolean> {

    protected static final String FAVORITE_ADD = "/user/%d/favorites?token=%s";

    /**
     * Ids to add; their order becomes the front of the stored favorite order in local().
     */
    private List<Long> data;

    public AddHotelFavoriteRequest(List<Long> data) {
        this.data = data;
    }

    @Override
    public HttpUriRequest getHttpUriRequest() {
        String url = String.format("http://booking-service.example/hotel/v2" + FAVORITE_ADD, accountProvider.getUserId(),
                accountProvider.getToken());
        // For example, ids [3, 9] give {"favorites":[{"hotelId":"3"},{"hotelId":"9"}]}, and an
        // empty list gives {"favorites":[]}. A comma follows every element except the last.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("{\"favorites\":[");
        int size = data.size();
        for (int i = 0; i < size; i++) {
            if (i != size - 1) {
                stringBuilder.append("{\"hotelId\":" + "\"" + String.valueOf(data.get(i)) + "\"" + "},");
            } else {
                stringBuilder.append("{\"hotelId\":" + "\"" + String.valueOf(data.get(i)) + "\"" + "}");
            }
        }
        stringBuilder.append("]}");
        return RequestUtils.buildStringEntityRequest(url, stringBuilder.toString());
    }

    @Override
    public Boolean convert(JsonElement element) {
        try {
            if (element.isJsonObject()) {
                JsonObject object = element.getAsJsonObject();
                if (object.has("status")) {
                    return "ok".equals(object.get("status").getAsString());
                } else if (object.has("error")) {
                    JsonObject error = object.get("error").getAsJsonObject();
                    String errorMessage = error.get("message").getAsString();
                    int errorCode = error.get("code").getAsInt();
                    throw new HttpResponseException(errorCode, errorMessage);
                }
            } else {
                throw new JsonParseException("Root is not JsonObject");
            }
            // Reached when the object has neither "status" nor "error".
            throw new IOException("Fail to get data");
        } catch (IOException e) {
            // HttpResponseException is an IOException, so both checked paths land here and are
            // rethrown unwrapped. JsonParseException is unchecked and propagates directly.
            throw sneakyThrow(e);
        }
    }

    @Override
    public Boolean execute() {
        // With no token the server step is skipped, yet true is still returned; the inherited
        // execute's result is not used.
        if (!TextUtils.isEmpty(accountProvider.getToken())) {
            super.execute();
        }
        return true;
    }

    @Override
    protected Boolean local() {
        List<Favorite> favorites = new ArrayList<Favorite>();
        Favorite favorite;
        for (long hotelId : data) {
            favorite = new Favorite();
            favorite.setHotelId(hotelId);
            favorites.add(favorite);
        }
        List<Favorite> result = new ArrayList<Favorite>();
        for (Favorite fav : getDaoSession().getFavoriteDao().loadAll()) {
            // Drops existing rows whose hotel id is being re-added, so no id appears twice.
            // Existing [5, 3] plus data [3, 9] is stored as [3, 9, 5].
            if (!data.contains(fav.getHotelId())) {
                // Clearing the primary key stores kept rows as new rows after deleteAll instead of
                // reusing their old keys.
                fav.setId(null);
                result.add(fav);
            }
        }
        result.addAll(0, favorites);
        // Deleting everything and inserting the merged list replaces the whole table in the new
        // order.
        getDaoSession().getFavoriteDao().deleteAll();
        getDaoSession().getFavoriteDao().insertOrReplaceInTx(result);
        return true;
    }

    @Override
    public Uri getDataUri() {
        // With no notifier there is no URI; otherwise the URI is the base URI plus
        // hotel_favorite/add.
        DataNotifier dataNotifier = DefaultRequestFactory.getInstance().getDataNotifier();
        return dataNotifier == null ? null : dataNotifier.getBaseUri().buildUpon()
                .appendPath("hotel_favorite").appendPath("add").build();
    }

    @Override
    public boolean isLocalValid() {
        return false;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws E {
        throw (E) throwable;
    }

}
