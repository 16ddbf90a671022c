/*
 * Resolves title-bar icon names to Drawables for the dynamic title parser. A process-wide provider
 * set through the static setter is consulted first. Only when that provider is absent or returns
 * null does the per-instance JsHost supply the icon, mapping four fixed names to resource ids from
 * its UI manager and loading them through its Context.
 */
package com.sankuai.meituan.android.knb;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.dianping.titans.js.JsHost;
import com.dianping.titans.ui.TitansUIManager;
import com.dianping.titans.widget.DynamicTitleParser;

public final class JsHostResourceProvider implements DynamicTitleParser.ResourceProvider {
    /**
     * Static and shared by every instance, so setting it affects all later lookups; setting null
     * removes the override.
     */
    private static DynamicTitleParser.ResourceProvider globalProvider;

    private final JsHost host;

    public JsHostResourceProvider(JsHost host) {
        this.host = host;
    }

    public static void setGlobalProvider(DynamicTitleParser.ResourceProvider globalProvider) {
        JsHostResourceProvider.globalProvider = globalProvider;
    }

    @Override
    public Drawable getDrawable(String iconTitle) {
        Drawable drawable;

        if (globalProvider != null) {
            drawable = globalProvider.getDrawable(iconTitle);
            if (drawable != null) {
                return drawable;
            }
        }

        // Without a host there is nothing to fall back on, so a miss in the global provider
        // returns null.
        if (host == null) {
            return null;
        }

        Context context = host.getContext();
        TitansUIManager uiManager = host.getUIManager();

        // A missing Context or UI manager, or any name other than the four listed below, yields
        // null.
        if (context != null && uiManager != null) {
            if ("H5_Share".equals(iconTitle)) {
                int iconRes = uiManager.getShareIcon();
                drawable = context.getResources().getDrawable(iconRes);
            } else if ("H5_Back".equals(iconTitle)) {
                int iconRes = uiManager.getBackIcon();
                drawable = context.getResources().getDrawable(iconRes);
            } else if ("H5_Search".equals(iconTitle)) {
                int iconRes = uiManager.getSearchIcon();
                drawable = context.getResources().getDrawable(iconRes);
            } else if ("H5_Custom_Back".equals(iconTitle)) {
                int iconRes = uiManager.getBackTextIcon();
                drawable = context.getResources().getDrawable(iconRes);
            } else {
                drawable = null;
            }
        } else {
            drawable = null;
        }

        return drawable;
    }
}
