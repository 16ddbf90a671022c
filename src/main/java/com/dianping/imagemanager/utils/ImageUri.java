package com.dianping.imagemanager.utils;

import android.net.Uri;

/**
 * An image source: a network URL, a local file (a path or a file:// URL) or an asset
 * (file:///android_asset/... or asset://...). getPath is the part a loader opens.
 */
public class ImageUri {

    private final String url;
    private final String path;

    public ImageUri(String url) {
        this.url = url;
        String p = url;
        if (url != null && !url.startsWith("/")) {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if ("asset".equals(scheme)) {
                p = uri.getAuthority() == null ? uri.getPath() : uri.getAuthority() + uri.getPath();
            } else if ("file".equals(scheme)) {
                p = uri.getPath();
                if (p != null && p.startsWith("/android_asset/")) {
                    p = p.substring("/android_asset/".length());
                }
            } else if (scheme != null && !ImageManagerUtils.isNetworkUrl(url)) {
                p = uri.getPath();
            }
        }
        this.path = p;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return url;
    }
}
