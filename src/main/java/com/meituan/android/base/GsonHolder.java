package com.meituan.android.base;

import com.google.gson.Gson;

/**
 * One Gson for the whole app; Gson is safe to share between threads.
 */
public final class GsonHolder {
    public static final Gson gson = new Gson();

    private GsonHolder() {
    }
}
