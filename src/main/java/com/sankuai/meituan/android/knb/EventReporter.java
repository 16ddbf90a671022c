/*
 * Remembers when an event name was last reported for a web URL and hands that timestamp out once.
 * report first normalizes the URL: network URLs pass as is, a matching app deep link yields its
 * "url" query parameter, and anything else is dropped. takeTimestamp looks the pair up exactly as
 * given and removes it, returning -1 when none exists. A single lazily created instance holds a
 * synchronized list, and compound check-then-act steps lock that list explicitly.
 */
package com.sankuai.meituan.android.knb;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EventReporter {

    /**
     * Lookups use EventInfo.equals, which compares name and url only.
     */
    List<EventInfo> events = Collections.synchronizedList(new ArrayList<EventInfo>(4));

    private EventReporter() {
    }

    private static class EventReporterHolder {
        static EventReporter instance = new EventReporter();
    }

    public static EventReporter getInstance() {
        return EventReporterHolder.instance;
    }

    /**
     * 上报 事件、url
     */
    public void report(String name, String url) {
        String realUrl = extractWebUrl(url);
        if (TextUtils.isEmpty(realUrl)) {
            return;
        }
        EventInfo event = new EventInfo(name, realUrl);
        synchronized (events) {
            // A repeated report refreshes the stored timestamp instead of adding an entry, so each
            // name/url pair appears at most once.
            if (events.contains(event)) {
                event = events.get(events.indexOf(event));
                event.timestamp = System.currentTimeMillis();
            } else {
                events.add(event);
            }
        }
    }

    public long takeTimestamp(String name, String url) {
        // The URL is not normalized here, so a caller must pass the already extracted web URL to
        // match a report that came from a deep link.
        EventInfo event = new EventInfo(name, url);
        synchronized (events) {
            int index = events.indexOf(event);
            if (index != -1) {
                return events.remove(index).timestamp;
            }
        }
        return -1;
    }

    /**
     * 从外链唤起地址中提取需要打开的真实地址
     *
     * @param url 打开地址
     * @return 标准web地址
     */
    private String extractWebUrl(String url) {
        if (URLUtil.isNetworkUrl(url)) {
            return url ;
        }

        try {
            Uri uri = Uri.parse(url) ;
            if (uri != null) {
                // Scheme, host and path are joined and prefix-matched. The returned parameter is
                // null if the link has no "url" query, and a parse exception also ends in null.
                String host = uri.getScheme() + "://" + uri.getHost() + uri.getPath();
                if (host.startsWith("exampleapp://www.app.example/web")) {
                    return uri.getQueryParameter("url");
                }
            }
        } catch (Exception e) {

        }
        return null;
    }

    private class EventInfo {
        String name;
        String url;
        long timestamp;

        EventInfo(String name, String url) {
            // Time in milliseconds at construction; report overwrites it on duplicates.
            this.timestamp = System.currentTimeMillis();
            this.name = name;
            this.url = url;
        }

        @Override
        public boolean equals(Object that) {
            if (this == that) {
                return true;
            }

            if (that instanceof EventInfo) {
                return TextUtils.equals(name, ((EventInfo) that).name) && TextUtils.equals(url, ((EventInfo) that).url);
            }

            return super.equals(that);
        }
    }
}
