/*
 * Removes favorites given as one comma-separated id string, both on the server and locally. The
 * server call puts the string as-is into the URL path with method=delete and the token, and sends
 * an empty form entity. convert reads "status" or turns an "error" object into an
 * HttpResponseException. execute(Origin) runs the inherited execution only when a token exists and
 * always returns true, and local deletes every Favorite row whose hotel id is among the split ids.
 */
package com.sankuai.model.hotel.request.favorite;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sankuai.model.DefaultRequestFactory;
import com.sankuai.model.Request.Origin;
import com.sankuai.model.RequestUtils;
import com.sankuai.model.hotel.dao.Favorite;
import com.sankuai.model.hotel.dao.FavoriteDao;
import com.sankuai.model.hotel.request.HotelRequestBaseAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpUriRequest;

public class DelHotelFavoriteRequest extends HotelRequestBaseAdapter<Boolean> {

    protected static final String FAVORITE_DELETE = "/user/%d/favorites/%s?method=delete&token=%s";

    /**
     * Comma-separated, for example "3,9"; it is used unchanged in the URL and split in local().
     */
    private String hotelIds;

    public DelHotelFavoriteRequest(String hotelIds) {
        this.hotelIds = hotelIds;
    }

    @Override
    public HttpUriRequest getHttpUriRequest() {
        String url = String.format("http://booking-service.example/hotel/v2" + FAVORITE_DELETE, accountProvider.getUserId(),
                hotelIds, accountProvider.getToken());
        return RequestUtils.buildFormEntityRequest(url, new ArrayList<>());
    }

    @Override
    public Boolean execute(Origin origin) {
        if (!TextUtils.isEmpty(accountProvider.getToken())) {
            super.execute(origin);
        }
        return true;
    }

    @Override
    protected Boolean local() {
        // "3,9" gives ["3", "9"], and these strings go straight into the IN clause; an empty
        // string yields one empty element.
        String[] ids = hotelIds.split(",");
        List<Favorite> result = getDaoSession().getFavoriteDao().queryBuilder()
                .where(FavoriteDao.Properties.HotelId.in(ids)).list();
        // Only rows that matched are deleted; ids with no row are ignored.
        getDaoSession().getFavoriteDao().deleteInTx(result);
        return true;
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
            // Both the HttpResponseException and the IOException leave as checked exceptions
            // without wrapping.
            throw sneakyThrow(e);
        }
    }

    @Override
    public Uri getDataUri() {
        // Returns null when there is no notifier; otherwise the base URI plus
        // hotel_favorite/delete.
        return DefaultRequestFactory.getInstance().getDataNotifier() != null ? DefaultRequestFactory.getInstance()
                .getDataNotifier().getBaseUri().buildUpon().appendPath("hotel_favorite")
                .appendPath("delete").build() : null;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws E {
        throw (E) throwable;
    }

}
