/*
 * Callback that builds a title bar from JSON data, using the given context and resource provider.
 * It returns the LineTitleLayout paired with ZIndexFrameLayout layout parameters.
 */
package com.sankuai.meituan.android.knb.listener;

import android.content.Context;
import android.util.Pair;

import com.dianping.titans.widget.DynamicTitleParser;
import com.dianping.titans.widget.LineTitleLayout;
import com.dianping.titans.widget.ZIndexFrameLayout;

import org.json.JSONObject;

public interface OnInflateTitleBarListener {

    Pair<LineTitleLayout, ZIndexFrameLayout.LayoutParams> inflateTitleBar(Context context, JSONObject data,
                                                        DynamicTitleParser.ResourceProvider resourceProvider);
}
