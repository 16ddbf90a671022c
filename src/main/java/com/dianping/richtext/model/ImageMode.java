/*
 * Image reference with a network URL, a local path, a size, a description and an identifier, whose
 * constructor picks the source the image should be loaded from.
 */
package com.dianping.richtext.model;

import android.text.TextUtils;

public class ImageMode {
    public static final int TYPE_NET = 0;
    public static final int TYPE_LOCAL = 1;
    public static final int TYPE_AUTO = 2;

    public String url;
    public String localPath;
    public float width;
    public float height;
    public String description;
    public String identifier;
    /**
     * Stays TYPE_AUTO unless the constructor sees both dimensions positive and a non-empty source.
     */
    public int mode = TYPE_AUTO;

    public ImageMode(String url, String localPath, float width, float height, String description, String identifier) {
        this.url = url;
        this.localPath = localPath;
        this.width = width;
        this.height = height;
        this.description = description;
        this.identifier = identifier;
        // Example: width 100 and height 50 with both url and localPath set gives TYPE_NET because
        // url is checked first; width 0 leaves TYPE_AUTO even when a url is present.
        if (width > 0 && height > 0) {
            if (!TextUtils.isEmpty(url)) {
                mode = TYPE_NET;
            } else if (!TextUtils.isEmpty(localPath)) {
                mode = TYPE_LOCAL;
            }
        }
    }
}
