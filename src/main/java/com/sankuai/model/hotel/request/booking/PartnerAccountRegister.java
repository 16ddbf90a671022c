/*
 * Submits a partner user verification for one hotel. The constructor stores name, identity and
 * phone as parameters; genHttpRequest sends them as a form entity to a URL holding the user id,
 * hotel id and token, and the inherited signing adds headers over the same parameters. The reply
 * is true when "status" equals "ok", an "error" object goes to convertErrorElement, and any other
 * shape throws. Nothing is cached locally.
 */
package com.sankuai.model.hotel.request.booking;

import android.net.Uri;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sankuai.model.RequestUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

public class PartnerAccountRegister extends BookingRequestBase<Boolean> {

    private static final String PATH = "%d/hotel/%d/partner/verify";

    private long hotelId;

    /**
     * A HashSet; the signing base sorts these by name, so insertion order does not affect the
     * signature.
     */
    private final Set<BasicNameValuePair> params = new HashSet<BasicNameValuePair>();

    public PartnerAccountRegister(long hotelId, String contractorName, String uid, String contractorPhone) {
        this.hotelId = hotelId;
        params.add(new BasicNameValuePair("name", contractorName));
        params.add(new BasicNameValuePair("identity", uid));
        params.add(new BasicNameValuePair("phone", contractorPhone));
    }

    @Override
    protected HttpUriRequest genHttpRequest() {
        return RequestUtils.buildFormEntityRequest(getUrl(), new ArrayList<>(getRequestParams()));
    }

    private String getUrl() {
        Uri.Builder builder = Uri.parse("https://booking-service.example/hotel/v2/zl/user").buildUpon();
        // PATH takes the user id, then the hotel id; user 7 and hotel 42 give
        // "7/hotel/42/partner/verify". appendEncodedPath does not re-encode it.
        builder.appendEncodedPath(String.format(PATH, accountProvider.getUserId(), hotelId));
        builder.appendQueryParameter("token", accountProvider.getToken());
        return builder.build().toString();
    }

    @Override
    protected Set<BasicNameValuePair> getRequestParams() {
        return params;
    }

    @Override
    public Boolean convert(JsonElement element) {
        try {
            if (element.isJsonObject()) {
                JsonObject object = element.getAsJsonObject();
                if (object.has("error")) {
                    convertErrorElement(object.get("error"));
                } else if (object.has("status")) {
                    return object.get("status").getAsString().equals("ok");
                }
            } else {
                throw new JsonParseException("Root is not JsonObject");
            }
            // Reached when neither key exists, or when convertErrorElement returns normally.
            throw new IOException("Fail to get data");
        } catch (Throwable e) {
            // Throwable is caught so the checked IOException is rethrown unchanged without a
            // wrapper or a throws clause.
            throw sneakyThrow(e);
        }
    }

    @Override
    public Uri getDataUri() {
        return null;
    }

    @Override
    protected Boolean local() {
        return null;
    }

    @Override
    protected void store(Boolean data) {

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
