package com.sankuai.meituan.router;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Starts one page from ArbiterLoadingActivity, which shows the router's loading view meanwhile
 * and passes the page's results back to it.
 */
public abstract class PageRouter {

    /**
     * -1 keeps the loading screen's own theme.
     */
    public int getThemeId() {
        return -1;
    }

    /**
     * Null for the default spinner.
     */
    public View createLoadingView(Activity activity) {
        return null;
    }

    public abstract void startPage(Activity activity, Intent pageIntent);

    public void onActivityResult(Activity activity, Intent pageIntent, int requestCode, int resultCode, Intent data) {
    }

    public void onDestroy(Activity activity, Intent pageIntent) {
    }
}
