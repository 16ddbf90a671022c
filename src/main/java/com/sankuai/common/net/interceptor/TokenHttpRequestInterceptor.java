/*
 * Records in the HttpContext whether an outgoing request carries a token parameter, storing a
 * Boolean under "hasToken" that starts out false. Login and third-party login paths also set
 * "isLogin". Those paths, plus the settings and order-feedback paths, count as having a token
 * without any search. For any other request, the URL query is scanned first, then the request body
 * if there is one, for a key named exactly token.
 */
package com.sankuai.common.net.interceptor;

import android.net.Uri;
import android.text.TextUtils;

import com.sankuai.common.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

import roboguice.util.Strings;

/**
 * 判断当前请求中是否有token
 * 
 */
public class TokenHttpRequestInterceptor implements HttpRequestInterceptor {

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.apache.http.HttpRequestInterceptor#process(org.apache.http.HttpRequest
     * , org.apache.http.protocol.HttpContext)
     */
    @Override
    public void process(HttpRequest request, HttpContext context) throws HttpException, IOException {
        // 默认当异常情况，未处理
        context.setAttribute("hasToken", false);
        // The path checks below match by substring, so they hit anywhere in the URI, including
        // inside its query.
        String uri = request.getRequestLine().getUri();
        // 是登录、第三方登录，return
        if (uri.contains("/account/login") || uri.contains("/account/connect")) {
            context.setAttribute("isLogin", true);
            context.setAttribute("hasToken", true);
            return;
        }

        // 更新用户资料或者添加头像，return 
        if (uri.contains("/user/settings/")) {
            context.setAttribute("hasToken", true);
            return;
        }

        // 消费晒单不需要token的验证
        if (uri.contains("/feedback/order")) {
            context.setAttribute("hasToken", true);
            return;
        }

        // A URL without a query is treated as an empty query, so the body is still searched.
        String queryString = Uri.parse(uri).getEncodedQuery();
        if (!findToken(queryString == null ? "" : queryString, context)) {
            // 如果uri URL中没有找到token，在body中寻找
            if (request instanceof HttpEntityEnclosingRequest) {
                // Only entity-enclosing requests, such as POST and PUT, can carry a body to
                // search.
                if (((HttpEntityEnclosingRequest) request).getEntity() != null) {
                    // 获取请求体
                    InputStream inputStream = null;
                    try {
                        inputStream = ((HttpEntityEnclosingRequest) request).getEntity().getContent();
                        // The whole body is read into one string and scanned with the same
                        // key=value&... rules as the query.
                        String content = Strings.toString(inputStream);
                        if (findToken(content, context) == true) {
                            return;
                        }
                    } finally {
                        // Runs whether a token is found, not found, or reading throws.
                        IoUtils.closeQuietly(inputStream);
                    }
                }
            }
        }

    }

    /**
     * Walks the &-separated segments and compares the text before the first '=' (or the whole
     * segment) with token, exactly and case-sensitively, with no URL decoding; a match sets
     * hasToken to true. Example: "a=1&token=x" checks "a" (start 0, end 3), then "token" (start 4,
     * end 11), and returns true. An empty string checks "" once and returns false.
     */
    private boolean findToken(String content, HttpContext context) {
        int start = 0;
        int end = -1;
        int equal = -1;
        String temp = null;
        do {
            end = content.indexOf('&', start);
            if (end == -1) {
                end = content.length();
            }
            equal = content.indexOf('=', start);
            // The '=' search runs to the end of the whole string, so an '=' found past this
            // segment's '&' is clamped back to the segment end; "flag&token=1" reads the key
            // "flag" first.
            if (equal > end || equal == -1) {
                equal = end;
            }
            temp = content.substring(start, equal);
            if (TextUtils.equals(temp, "token")) {
                context.setAttribute("hasToken", true);
                return true;
            }
            start = end + 1;
        } while (start < content.length());
        return false;
    }

}
