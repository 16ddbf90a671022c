package com.sankuai.meituan.router;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Checks on the intents that reach ArbiterLoadingActivity.
 */
public final class RouterUtils {

    static final String ORIGIN_INTENT = "originIntent";
    static final String PAGE_INTENT = ":k:i:e:o:i:";
    static final String PAGE_FROM = "router_page_from";

    private RouterUtils() {
    }

    /**
     * A request may only carry on to a page of this app: the intent it holds must name or resolve
     * to one of this app's activities. A request that holds no intent carries on to nothing and
     * passes; one whose extras can't be read fails.
     */
    public static boolean isValidIntent(Context context, Intent request) {
        Intent target;
        try {
            target = request.getParcelableExtra(ORIGIN_INTENT);
            if (target == null) {
                target = request.getParcelableExtra(PAGE_INTENT);
            }
        } catch (RuntimeException e) {
            return false;
        }
        if (target == null) {
            return true;
        }
        ComponentName component = target.getComponent();
        if (component == null) {
            component = target.resolveActivity(context.getPackageManager());
        }
        return component != null && context.getPackageName().equals(component.getPackageName());
    }

    /**
     * The page that sent the request, when the sender named it.
     */
    public static String getPageFrom(Intent request) {
        try {
            return request.getStringExtra(PAGE_FROM);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
