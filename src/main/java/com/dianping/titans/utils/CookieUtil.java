package com.dianping.titans.utils;

import android.text.TextUtils;
import android.webkit.CookieManager;

import java.net.HttpCookie;
import java.util.List;

/**
 * Puts cookies that came back on a native request into the WebView's cookie store, so that the
 * pages of their domain send them too.
 */
public final class CookieUtil {

    private CookieUtil() {
    }

    /**
     * A cookie without a domain is not kept: there is no page it could be given to.
     */
    public static void setCookies(List<HttpCookie> cookies) {
        if (cookies == null || cookies.isEmpty()) {
            return;
        }
        CookieManager manager = CookieManager.getInstance();
        for (HttpCookie cookie : cookies) {
            String domain = cookie.getDomain();
            if (TextUtils.isEmpty(domain)) {
                continue;
            }
            String host = domain.startsWith(".") ? domain.substring(1) : domain;
            String path = TextUtils.isEmpty(cookie.getPath()) ? "/" : cookie.getPath();
            StringBuilder value = new StringBuilder();
            value.append(cookie.getName()).append('=').append(cookie.getValue())
                    .append("; domain=").append(domain).append("; path=").append(path);
            if (cookie.getMaxAge() >= 0) {
                value.append("; max-age=").append(cookie.getMaxAge());
            }
            if (cookie.getSecure()) {
                value.append("; secure");
            }
            manager.setCookie((cookie.getSecure() ? "https://" : "http://") + host + path, value.toString());
        }
        manager.flush();
    }
}
