// Stand-in for the common util library's URL query helper: appends name/value pairs, given as
// one array that alternates name and value, to a URL's query string, URL-encoded as UTF-8.
package common.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class UrlQueryUtils {

    private UrlQueryUtils() {
    }

    public static String appendParams(String url, String[] params) {
        StringBuilder sb = new StringBuilder(url);
        char separator = url.indexOf('?') >= 0 ? '&' : '?';
        try {
            for (int i = 0; i + 1 < params.length; i += 2) {
                sb.append(separator).append(URLEncoder.encode(params[i], "UTF-8"))
                        .append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
                separator = '&';
            }
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
        return sb.toString();
    }
}
