// Stand-in for the maker's hardened WebView library: here a plain WebView.
package com.meituan;

import android.content.Context;
import android.webkit.WebView;

public class SafeWebView extends WebView {

    public SafeWebView(Context context) {
        super(context);
    }
}
