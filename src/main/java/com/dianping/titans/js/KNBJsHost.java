package com.dianping.titans.js;

import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.titans.js.jshandler.JsHandler;

/**
 * A bridge host that is a web page in the container: besides the call's answer it gives the
 * page's title views, its white list and what the app is.
 */
public interface KNBJsHost extends JsHost {

    TextView getTitleTextView();

    FrameLayout getTitleBarContainer();

    LinearLayout getNavBarContainer();

    boolean isInWhiteList(String url);

    void setUrl(String url);

    boolean isActivityValid();

    boolean isReloadable();

    int getHostType();

    void onHidden();

    boolean canGoBack();

    String getAppVersion();

    String getPackageName();

    String getTitle();

    /**
     * Keeps a call that has run, so that it gets activity results and is ended with the page.
     */
    void addJsHandler(JsHandler handler);
}
