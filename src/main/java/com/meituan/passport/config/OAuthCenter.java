package com.meituan.passport.config;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.meituan.passport.pojo.OAuthItem;
import com.meituan.passport.pojo.OAuthResult;

import java.util.Collections;
import java.util.List;

/**
 * The answer of a third-party sign-in (weixin, qq, ...) that the login screen started: the
 * sign-in hands its type, access token and open id back in the result intent's extras, or, from
 * a web sign-in, in the query of the intent's data. No third-party SDK is part of the app, so
 * nothing here starts one.
 */
public class OAuthCenter {

    public static final OAuthCenter INSTANCE = new OAuthCenter();

    /** A sign-in's type, as its items and answers name it. */
    public enum OAuthType {
        WEIXIN("weixin"), QQ("tencent"), SINA("sina"), CHINA_MOBILE("china_mobile"), OTHER("");

        private final String type;

        OAuthType(String type) {
            this.type = type;
        }

        /** OTHER for a type that none of these names. */
        public static OAuthType from(String type) {
            for (OAuthType value : values()) {
                if (value.type.equals(type)) {
                    return value;
                }
            }
            return OTHER;
        }
    }

    /** The intent that starts the type's third-party sign-in: none, as no third-party SDK is here. */
    public Intent getAuthIntent(String type) {
        return null;
    }

    /** The third-party sign-ins offered: none, as no third-party SDK is here. */
    public List<OAuthItem> getOAuthItems() {
        return Collections.emptyList();
    }

    /** The result intent's extras; null without a token. */
    public OAuthResult parseResult(Intent data) {
        if (data == null) {
            return null;
        }
        return create(data.getStringExtra("type"), data.getStringExtra("token"), data.getStringExtra("openid"));
    }

    /** The query of the result intent's data (a web sign-in's redirect); null without a token. */
    public OAuthResult parseFallbackResult(Intent data) {
        Uri uri = data == null ? null : data.getData();
        if (uri == null || uri.isOpaque()) {
            return null;
        }
        return create(uri.getQueryParameter("type"), uri.getQueryParameter("token"), uri.getQueryParameter("openid"));
    }

    /** The third-party login asks for no second verification. */
    public boolean isNeedVerify() {
        return false;
    }

    private static OAuthResult create(String type, String token, String openid) {
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(token)) {
            return null;
        }
        OAuthResult result = new OAuthResult();
        result.type = type;
        result.token = token;
        result.openid = openid;
        return result;
    }
}
