/*
 * Fetches the appointment summaries for one order from the hotel service, tagging each one with
 * its order id and a fetch time. The constructor takes the DAO from the shared session, and
 * local() reads stored rows by order id through it. store() keeps nothing, and isLocalValid()
 * reports local data as never valid. The network path builds a GET for the user's summary list,
 * filtered to this order. It then turns the first element of the response array into a list.
 */
package com.sankuai.model.hotel.request.reservation;

import a.a.a.v;

import android.net.Uri;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sankuai.model.Clock;
import com.sankuai.model.hotel.dao.AppointmentSummary;
import com.sankuai.model.hotel.dao.AppointmentSummaryDao;
import com.sankuai.model.hotel.request.HotelRequestBase;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class AppointmentSummaryListRequest extends HotelRequestBase<List<AppointmentSummary>> {

    public static final String API_LIST = "user/%d/appointsummary";

    private long orderId;
    private final AppointmentSummaryDao dao;

    public AppointmentSummaryListRequest(long orderId) {
        this.orderId = orderId;
        dao = getDaoSession().getAppointmentSummaryDao();
    }

    @Override
    protected List<AppointmentSummary> local() {
        // The condition pairs the OrderId property with this request's orderId, so only that
        // order's rows are matched.
        v cond = AppointmentSummaryDao.Properties.OrderId.a(orderId);
        return dao.queryBuilder().a(cond).d();
    }

    @Override
    protected void store(List<AppointmentSummary> data) {
    }

    @Override
    public boolean isLocalValid() {
        // Fixed false: cached rows are never reported as usable.
        return false;
    }

    @Override
    public HttpUriRequest getHttpUriRequest() {
        Uri.Builder builder = Uri.parse("https://api.hotel-service.example/hotel/v2").buildUpon();
        // The user id fills the %d, e.g. user 42 gives the path user/42/appointsummary; digits
        // need no encoding, so the encoded append is enough.
        builder.appendEncodedPath(String.format(API_LIST, accountProvider.getUserId()));
        builder.appendQueryParameter("token", accountProvider.getToken());
        // Only this one order id is sent, as a plain decimal string.
        builder.appendQueryParameter("orderIds", String.valueOf(orderId));
        String url = builder.build().toString();
        return new HttpGet(url);
    }

    @Override
    protected List<AppointmentSummary> convertDataElement(JsonElement element) {
        // Returns null when the data is not an array, the array is empty, or the first object
        // lacks orderId or appoints.
        if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            if (array.size() > 0) {
                JsonObject object = array.get(0).getAsJsonObject();
                if (object.has("orderId") && object.has("appoints")) {
                    // The order id comes from the response, not the field, and is stamped onto
                    // every summary, e.g. orderId 5 with two appoints gives two summaries with
                    // orderId 5.
                    long orderId = object.get("orderId").getAsLong();
                    JsonElement appoints = object.get("appoints");
                    Type type = new TypeToken<List<AppointmentSummary>>(){}.getType();
                    List<AppointmentSummary> summaryList = gson.fromJson(appoints, type);
                    for (AppointmentSummary summary : summaryList) {
                        summary.setOrderId(orderId);
                        // Each summary gets its own clock reading at parse time.
                        summary.setLastModified(Clock.currentTimeMillis());
                    }
                    return summaryList;
                }
            }
        }
        return null;
    }

    @Override
    public Uri getDataUri() {
        return null;
    }
}
