/*
 * A web view screen that opens a URL taken from the "url" intent extra or from the "url" query
 * parameter of the intent's data Uri, with the data Uri taking precedence. The "ieic" and "msid"
 * parameters are copied from the data Uri onto that URL. The screen closes when no URL results. It
 * sets the action bar title from the "title" extra and routes every navigation back through
 * loadUrl.
 */
package com.sankuai.meituan.pai.base;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import roboguice.inject.InjectExtra;

public class CommonWebViewActivity extends BaseWebViewActivity {
    @InjectExtra(value = "url", optional = true)
    protected String url;
    @InjectExtra(value = "title", optional = true)
    protected String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A usable URL from the data Uri replaces the extra; an empty result leaves the extra in
        // place.
        if(getIntent().getData()!=null){
            String temp= buildUrlWithParams(getIntent().getData());
            if(!TextUtils.isEmpty(temp)){
                url=temp;
            }
        }
        // Without any URL there is nothing to show, so the activity closes.
        if (TextUtils.isEmpty(url)) {
            finish();
        } else {
            if (!TextUtils.isEmpty(title)) {
                getSupportActionBar().setTitle(title);
            }
            loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 构建完整URL
     */
    private String buildUrlWithParams(Uri uri) {
        // An empty string signals that the data Uri has no "url" parameter, and onCreate then
        // falls back to the extra.
        String newUrl = "";
        if (uri != null && !TextUtils.isEmpty(uri.getQueryParameter("url"))) {
            Uri temp = Uri.parse(uri.getQueryParameter("url"));
            Uri.Builder builder = temp.buildUpon();
            // For example, a data Uri with url=X, msid=7 and no ieic yields X with msid=7
            // appended. Empty parameters are skipped.
            if (!TextUtils.isEmpty(uri.getQueryParameter("ieic"))) {
                builder.appendQueryParameter("ieic", uri.getQueryParameter("ieic"));
            }
            if(!TextUtils.isEmpty(uri.getQueryParameter("msid"))){
                builder.appendQueryParameter("msid", uri.getQueryParameter("msid"));
            }
            newUrl=builder.toString();
        }
        return newUrl;
    }

    @Override
    protected boolean shouldOverrideUrl(WebView view, String url) {
        loadUrl(url);
        return true;
    }

    @Override
    protected void onPageStarted(WebView view, String url, Bitmap favicon) {
        Uri uri = Uri.parse(url);
        if (shouldHandleUrl(url)) {
            if (uri != null) {
                if (uri.isHierarchical()) {
                    // Only hierarchical URLs that shouldHandleUrl accepts and that carry no "f"
                    // parameter are stopped and reloaded through loadUrl.
                    if (TextUtils.isEmpty(uri.getQueryParameter("f"))) {
                        view.stopLoading();
                        loadUrl(url);
                    }//如果是需要重新定向的无需拦截
                }
            }
        }
    }


}
