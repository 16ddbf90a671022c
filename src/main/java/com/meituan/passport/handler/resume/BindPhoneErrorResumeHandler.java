package com.meituan.passport.handler.resume;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meituan.passport.BindPhoneActivity;
import com.meituan.passport.exception.ApiException;

import rx.Observable;

/**
 * A login of an account without a mobile: the server answers CODE_NEED_BIND_PHONE with a ticket
 * of the account in its data. The bind-phone screen opens with that ticket; it signs the user in
 * when the mobile is bound, so the login itself ends here.
 */
public class BindPhoneErrorResumeHandler<T> extends ErrorResumeHandler<T> {
    public static final int CODE_NEED_BIND_PHONE = 101034;

    public BindPhoneErrorResumeHandler(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public Observable<T> handleApiError(ApiException error, FragmentActivity activity) {
        if (error.code != CODE_NEED_BIND_PHONE || TextUtils.isEmpty(error.data)) {
            return Observable.error(error);
        }
        String ticket;
        try {
            JsonObject data = new JsonParser().parse(error.data).getAsJsonObject();
            JsonElement value = data.get("ticket");
            ticket = value == null || value.isJsonNull() ? null : value.getAsString();
        } catch (RuntimeException e) {
            return Observable.error(error);
        }
        if (TextUtils.isEmpty(ticket)) {
            return Observable.error(error);
        }
        Intent intent = new Intent(activity, BindPhoneActivity.class);
        intent.putExtra(BindPhoneActivity.TICKET, ticket);
        activity.startActivity(intent);
        return Observable.empty();
    }
}
