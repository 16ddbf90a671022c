/*
 * Single callback that receives a Context to perform initialization.
 */
package com.sankuai.meituan.android.knb;

import android.content.Context;

public interface KNBInitCallback {
    void init(Context context);
}
