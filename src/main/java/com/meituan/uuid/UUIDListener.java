package com.meituan.uuid;

import android.content.Context;

/**
 * Told each uuid that GetUUID stores.
 */
public interface UUIDListener {
    void notify(Context context, String uuid);
}
