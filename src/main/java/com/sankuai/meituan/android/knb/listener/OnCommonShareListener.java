/*
 * Callback that builds an Android Intent from a given URL string.
 */
package com.sankuai.meituan.android.knb.listener;

import android.content.Intent;

public interface OnCommonShareListener {

    Intent createShareIntent(String url);
}
