/*
 * URL helpers that copy query parameters into a Bundle, reduce a URL to scheme, authority and path
 * or drop its scheme, and test a URL's host against domain suffixes or its host plus path against
 * a list. Query parsing walks the encoded query by hand, and a config switch changes how a url
 * parameter holding its own query is cut.
 */
package com.sankuai.meituan.android.knb.util;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.sankuai.meituan.android.knb.KNBConfig;

import java.net.URI;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class UriUtil {
  public static final String ORIGINAL_URL_KEY = "_k_k_o_u_";

  private UriUtil() {
  }

  public static Bundle toBundle(Uri uri) {
    Bundle bundle = new Bundle();
    parseQueryInto(uri, bundle);
    return bundle;
  }

  public static String stripQuery(String uriStr) {
    return uriStr == null ? "" : buildBaseUri(Uri.parse(uriStr));
  }

  /**
   * The container's launch arguments for the page: its url as "url", then its query parameters.
   */
  public static void fillBundle(Uri uri, Bundle bundle) {
    // parseQueryInto never overwrites a key already present, so a query parameter named url can't
    // replace this value.
    bundle.putString("url", uri.toString());
    parseQueryInto(uri, bundle);
  }

  public static void parseQueryInto(Uri uri, Bundle bundle) {
    // Opaque URIs such as mailto: have no parsed query, so nothing is added, not even
    // ORIGINAL_URL_KEY.
    if (uri == null || uri.isOpaque() || bundle == null) {
      return;
    }
    bundle.putString(ORIGINAL_URL_KEY, uri.toString());
    String query = uri.getEncodedQuery();
    if (TextUtils.isEmpty(query)) {
      return;
    }

    boolean usingEncode = KNBConfig.getBoolean("switch_using_encode", false);

    //parse
    int start = 0;
    int end = 0;
    int endKey = 0;
    int length = query.length();
    do {
      end = query.indexOf('&', start);
      endKey = end == -1 ? length : end;
      //默认处理第一个=
      int pos = query.indexOf('=', start);
      // The '=' search starts at start and may land in a later pair; a position past endKey means
      // this pair has no '=', so the whole pair is the name and the value is empty.
      if (pos > endKey || pos == -1) {
        //没找到或者在其他的key内部, 使用endKey
        pos = endKey;
      }
      int nameStart = start;
      int nameEnd = pos;
      int valueStart = pos;
      int valueEnd = endKey;
      // Trace for "a=1&b&c=x=y": a gets "1", b gets "", and c gets "x=y" because only the first
      // '=' splits; pairs with an empty name, such as "=v", are skipped.
      if (nameStart < nameEnd) {
        //有name, 构造name
        String name = query.substring(nameStart, nameEnd);
        String value;
        if (valueStart == valueEnd) {
          value = "";
        } else {
          value = query.substring(valueStart + 1, valueEnd);
        }
        if (usingEncode) {
          if ("url".equalsIgnoreCase(name) && value.contains("?")) {
            value = query.substring(valueStart + 1);
          }
        }
        // Names and values are percent-decoded; the first occurrence of a name wins, as does any
        // key the bundle already held.
        name = Uri.decode(name);
        if (!bundle.containsKey(name)) {
          bundle.putString(name, Uri.decode(value));
        }
      }
      start = end + 1;
    } while (end != -1);
  }

  public static boolean matchesHostSuffix(String uriStr, List<String> suffixes) {
    return matchesHostSuffix(uriStr, suffixes, true);
  }

  public static boolean matchesHostSuffix(String uriStr, List<String> suffixes, boolean useJavaUri) {
    try {
      if (TextUtils.isEmpty(uriStr) || suffixes == null || suffixes.size() == 0) {
        return false;
      }
      if (uriStr.startsWith("js://_") || uriStr.startsWith("javascript:")) {
        return false;
      }
      String host;
      if (useJavaUri) {
        URI uri;
        try {
          uri = new URI(uriStr);
        } catch (Throwable t) {
          return false;
        }

        if (uri == null) {
          return false;
        }
        host = uri.getHost();
      } else {
        host = Uri.parse(uriStr).getHost();
      }
      if (TextUtils.isEmpty(host)) {
        return false;
      }

      int index = host.indexOf('/');
      if (index < 0) {
        index = host.indexOf('\\');
      }
      if (index > 0) {
        host = host.substring(0, index);
      }
      // Only the host is lowercased, so a suffix containing capitals never matches.
      host = host.toLowerCase(Locale.ROOT);

      for (String suffix : suffixes) {
        if (hostEndsWithDomain(host, suffix)) {
          return true;
        }
      }
    } catch (Throwable ignored) {
    }
    return false;
  }

  /**
   * Matches on a label boundary: with "example.com", the hosts "example.com" and "a.example.com"
   * match but "badexample.com" does not. A suffix starting with '.' matches any host ending in it,
   * and an empty suffix matches every host.
   */
  private static boolean hostEndsWithDomain(String host, String suffix) {
    if (!host.endsWith(suffix)) {
      return false;
    }
    if (suffix.length() == 0 || suffix.charAt(0) == '.' || host.length() == suffix.length()) {
      return true;
    }
    return host.charAt(host.length() - suffix.length() - 1) == '.';
  }

  public static String buildBaseUri(Uri uri) {
    if (uri == null) {
      return "";
    }
    StringBuilder builder = new StringBuilder();
    String scheme = uri.getScheme();
    if (scheme != null) {
      builder.append(scheme).append(":");
    }
    if (uri.isOpaque()) {
      builder.append(uri.getEncodedSchemeSpecificPart());
    } else {
      String authority = uri.getEncodedAuthority();
      if (authority != null) {
        builder.append("//").append(authority);
      }

      String path = uri.getEncodedPath();
      if (path != null) {
        builder.append(path);
      }
    }
    return builder.toString();
  }

  public static String stripScheme(String uri) {
    if (uri == null) {
      return "";
    }
    int index = uri.indexOf("://");
    if (index != -1) {
      int pos = index + 3;
      uri = uri.substring(pos);
    }
    return uri;
  }

  public static boolean containsHostPath(String uriStr, List<String> list) {
    try {
      if (TextUtils.isEmpty(uriStr) || list == null || list.size() == 0) {
        return false;
      }
      Uri uri = Uri.parse(uriStr);
      String host = uri.getHost();
      if (TextUtils.isEmpty(host)) {
        return false;
      }

      StringBuilder hostAndPath = new StringBuilder(host);
      String path = uri.getPath();
      if (!TextUtils.isEmpty(path)) {
        hostAndPath.append(path);
      }
      return list.contains(hostAndPath.toString());
    } catch (Throwable ignored) {
      return false;
    }
  }
}
