package com.meituan.passport.pojo;

import android.support.annotation.DrawableRes;

/**
 * A way to log in that a login page offers as an icon: its type (the third party, or "more"), its
 * name and its icon.
 */
public class OAuthItem {
    public String type;
    public String name;
    @DrawableRes
    public int imageRes;

    public OAuthItem(String type, String name, @DrawableRes int imageRes) {
        this.type = type;
        this.name = name;
        this.imageRes = imageRes;
    }
}
